/*
 * Server task that posts one purchase's product id, price and currency code to the server's "iap"
 * endpoint and returns an empty result.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.InAppPurchaseDetail;

import org.json.JSONObject;

/**
 * Sends a purchase's details to the server.
 */
public class SendIAPDetailsTask extends ServerTask<InAppPurchaseDetail> {

    public SendIAPDetailsTask(Context context, TellalinConfig tellalinConfig, TaskCallback callback) {
        super(context, tellalinConfig, callback);
    }

    @Override
    protected String[] doInBackground(InAppPurchaseDetail[] params) throws Exception {
        // Only the first parameter is sent; any others passed to the task are ignored.
        InAppPurchaseDetail detail = params[0];
        // Price goes into the JSON as a number, and the two strings as given, which are empty when
        // unset.
        post("iap", new JSONObject().put("productId", detail.getProductId()).put("price", detail.getPrice()).put("currencyCode", detail.getCurrencyCode()));
        return new String[0];
    }
}
