/*
 * Background cleanup of the files kept under the app's "tellalin" files folder. It walks the tree
 * recursively and deletes each file last modified more than seven days ago.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;

import java.io.File;

/**
 * Deletes the campaign files kept on the device that are older than an offer lives; result[0] is how
 * many went.
 */
public class RemoveExpiredOffersTask extends ServerTask<Void> {

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long OFFER_LIFE = 7L * 24 * 60 * 60 * 1000;

    public RemoveExpiredOffersTask(Context context, TellalinConfig tellalinConfig, TaskCallback callback) {
        super(context, tellalinConfig, callback);
    }

    @Override
    protected String[] doInBackground(Void[] params) {
        // Any file modified before now minus seven days goes.
        return new String[] { String.valueOf(removeOld(new File(context.getFilesDir(), "tellalin"), System.currentTimeMillis() - OFFER_LIFE)) };
    }

    private int removeOld(File folder, long oldest) {
        int removed = 0;
        File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist or is not a directory, which
        // counts as nothing removed.
        if (files == null) return 0;
        for (File file : files) {
            // Folders are descended into but never deleted, even when left empty.
            if (file.isDirectory()) removed += removeOld(file, oldest);
            else if (file.lastModified() < oldest && file.delete()) removed++;
        }
        return removed;
    }
}
