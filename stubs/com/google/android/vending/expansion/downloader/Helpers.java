// Stand-in for the expansion downloader library's Helpers (the library is not served here): the name of
// the app's expansion file and the path it is saved under, the app's folder in the shared storage's Android/obb.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    /** For example main.12.com.example.game.obb. */
    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context context, String fileName) {
        return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
                + File.separator + context.getPackageName() + File.separator + fileName;
    }
}
