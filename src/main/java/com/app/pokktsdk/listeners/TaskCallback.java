/*
 * Callback pair through which a server task reports its outcome as a string array on the main
 * thread.
 */
package com.app.pokktsdk.listeners;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;

/**
 * The outcome of a server task, on the main thread.
 */
public interface TaskCallback {

    void success(Context context, TellalinConfig tellalinConfig, String[] result);

    void failure(Context context, TellalinConfig tellalinConfig, String[] result);
}
