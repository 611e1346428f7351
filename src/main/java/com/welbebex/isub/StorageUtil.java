package com.welbebex.isub;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class StorageUtil {

    /**
     * The roots of the storage volumes: the primary external storage first, then every other
     * volume the device reports, taken from its app folder cut at "/Android/".
     */
    public static String[] getStorageDirectories(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) continue;
            String p = dir.getAbsolutePath();
            int cut = p.indexOf("/Android/");
            if (cut <= 0) continue;
            p = p.substring(0, cut);
            if (!paths.contains(p)) paths.add(p);
        }
        return paths.toArray(new String[0]);
    }
}
