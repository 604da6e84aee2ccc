/*
 * Shows toasts. sendMessage is for internal progress notes: it shows them only in debug mode and
 * can be called from any thread.
 */
package com.app.pokktsdk.delegates;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.app.pokktsdk.util.Logger;

/**
 * Toasts: the SDK's own progress messages show only while debugging is on.
 */
public class ToastMessageDelegate {

    public static void sendMessage(final Context context, final String message) {
        if (Logger.isDebug()) {
            // Posting to the main looper lets background tasks call this, since a Toast has to be
            // made on a thread with a Looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Activity activity, String text) {
        // No debug check and no thread hop, so the caller has to be on a thread with a Looper,
        // such as the main thread.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
