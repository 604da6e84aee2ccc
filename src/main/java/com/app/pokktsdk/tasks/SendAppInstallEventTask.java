/*
 * Server task that posts an install event, with the app's package name, and then marks the install
 * as reported in the stored settings.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.util.PokktStorage;

import org.json.JSONObject;

/**
 * Tells the server of an install event.
 */
public class SendAppInstallEventTask extends ServerTask<EventInfo> {

    public SendAppInstallEventTask(Context context, TellalinConfig tellalinConfig, TaskCallback callback) {
        super(context, tellalinConfig, callback);
    }

    @Override
    protected String[] doInBackground(EventInfo[] params) throws Exception {
        // The EventInfo has to be passed as the task's first parameter; params[0] is read without
        // a check.
        post("install", new JSONObject().put("event", params[0].getEventType().getValue()).put("package", context.getPackageName()));
        // Set only when post returns without throwing, so a failed post leaves the install
        // unreported.
        PokktStorage.getStore(context).setAppInstall(true);
        return new String[0];
    }
}
