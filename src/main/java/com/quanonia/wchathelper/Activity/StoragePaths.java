package com.quanonia.wchathelper.Activity;

import android.os.Environment;

/**
 * The app's own folders on external storage.
 */
public class StoragePaths {
    public static String baseDir = Environment.getExternalStorageDirectory() + "/WChatHelper/";
    public static String exportDir = baseDir + "export/";
    public static String downloadDir = baseDir + "download/";
}
