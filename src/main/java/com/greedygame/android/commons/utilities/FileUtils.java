/*
 * File helpers for the SDK's storage: recursive deletion, and a file's extension and mime type
 * taken from its path.
 */
package com.greedygame.android.commons.utilities;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a folder with all that it holds.
     */
    public static void delete(File file) {
        // listFiles gives null for a plain file, so a file is deleted directly and a folder only
        // after its contents.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * @return the extension of the last path segment without the dot, or "" if it has none
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the last segment counts, so "/a.b/file" gives "" and "/x/y.tar.gz" gives "gz".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * @return the mime type of a file from its extension, or null if it is not known
     */
    public static String getMimeType(String path) {
        // Lower-cased so "PNG" and "png" find the same entry.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path).toLowerCase());
    }
}
