package com.welbebex.isub;

import java.io.File;

public class Method {

    /**
     * Walks the folder tree and appends to Constant.arrayList every file whose name ends with one
     * of Constant.audioExtensions.
     */
    public static void load_Directory_Files(File directory) {
        File[] fileList = directory.listFiles();
        if (fileList == null) return;
        for (File f : fileList) {
            if (f.isDirectory()) {
                load_Directory_Files(f);
            } else {
                for (String ext : Constant.audioExtensions) {
                    if (f.getName().endsWith(ext)) {
                        Constant.arrayList.add(f);
                        break;
                    }
                }
            }
        }
    }
}
