package com.welbebex.isub;

import java.io.File;
import java.util.ArrayList;

public class Constant {

    public static String[] audioExtensions = {".wav", ".mp3",".flac",".isub"};
    //This arrayList will Store File Path;

    public static ArrayList<File> arrayList = new ArrayList<>();
}
