/*
 * Sends a POST to the signal endpoint chosen by SignalPath, with no result passed back to any
 * caller. The headers and params given to the constructor are merged into the shared request's own
 * sets through modifyHeaders and modifyPOSTParams. Success and failure are only logged.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.net.MalformedURLException;

public class SignalsRequest extends ApiRequest {

    private static final String TAG = "SdkEvnR";


    /**
     * With a 1.0 backoff, Volley adds the current timeout to itself on each retry. Up to four
     * attempts therefore wait 30 s, 60 s, 120 s and 240 s.
     */
    private static final int RETRY_ATTEMPTS = 3;

    private static final int REQ_EXPIRY_MS = 30 * 1000; // 30s

    private static final float RETRY_FACTOR = 1.0F;



    private final RequestHeaders mRequestHeaders;
    private final RequestParams mRequestParams;

    private Uri mUri;

    public SignalsRequest(RequestConstants.SignalPath signalPath, RequestHeaders reqHeaders, RequestParams reqParams) {
        // A bad URI is only logged, and the headers and params are still stored.
        try {
            mUri = UrlHelper.getSignalUri(signalPath);
        } catch (MalformedURLException e) {
            Logger.d(TAG, "[ERROR] Exception when creating the URI for signal. " + e.getMessage());
        }
        mRequestHeaders = reqHeaders;
        mRequestParams = reqParams;
    }


    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void onSuccess(byte[] responseBytes) {
        Logger.d(TAG,"Signals Request successful");
    }

    @Override
    public void onError(VolleyError error) {
        Logger.d(TAG, "[ERROR] Error response for Signals request: " + error.toString());
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(REQ_EXPIRY_MS, RETRY_ATTEMPTS, RETRY_FACTOR);
    }

    @Override
    public void modifyPOSTParams(RequestParams reqParams) {
        // A null params object leaves the passed-in set as it is. Otherwise this request's entries
        // are added to that set.
        if (mRequestParams != null) {
            reqParams.addRequestParams(mRequestParams);
        }
    }

    @Override
    public void modifyHeaders(RequestHeaders parentReqHeaders) {
        if (mRequestHeaders != null) {
            parentReqHeaders.addRequestHeaders(mRequestHeaders);
        }
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.POST;
    }

}
