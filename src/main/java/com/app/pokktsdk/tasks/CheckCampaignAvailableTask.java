/*
 * Server task that asks how many offerwall campaigns the user can take and returns that count as
 * text in result[0].
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;

import org.json.JSONObject;

/**
 * Asks the server how many offerwall campaigns the user can take; result[0] is the count.
 */
public class CheckCampaignAvailableTask extends ServerTask<Void> {

    public CheckCampaignAvailableTask(Context context, TellalinConfig tellalinConfig, TaskCallback callback) {
        super(context, tellalinConfig, callback);
    }

    @Override
    protected String[] doInBackground(Void[] params) throws Exception {
        // org.json's getInt throws when "campaigns" is absent or not a number, ending
        // doInBackground with an exception.
        return new String[] { String.valueOf(post("offerwall/campaigns", new JSONObject()).getInt("campaigns")) };
    }
}
