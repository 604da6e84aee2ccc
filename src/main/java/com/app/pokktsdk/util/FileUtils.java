/*
 * Resolves a campaign asset URL to its copy kept under the app's files folder, falling back to the
 * URL or throwing when a copy is required.
 */
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.exceptions.PokktException;

import java.io.File;

/**
 * Files of campaigns kept on the device, one folder a network.
 */
public class FileUtils {

    /**
     * The kept copy of url, or url itself when none is kept; with mustBeKept a missing copy throws errMsg.
     */
    public static String getFileName(Context context, String url, String errMsg, boolean mustBeKept, String networkName) throws PokktException {
        // The file name is the hex form of url.hashCode(). For example, a hash of -1 gives
        // "ffffffff". Two URLs with equal hashes in one network folder map to the same file.
        File file = new File(context.getFilesDir(), "tellalin/" + networkName + "/" + Integer.toHexString(url.hashCode()));
        if (file.exists()) return file.getPath();
        if (mustBeKept) throw new PokktException(errMsg);
        return url;
    }
}
