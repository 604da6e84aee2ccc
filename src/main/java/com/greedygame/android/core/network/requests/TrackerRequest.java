/*
 * Fires a tracking GET at an arbitrary URL at immediate priority, with inherited headers stripped
 * and errors ignored. When the URL came from HTML, an isrc key is attached through appendQuery.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.network.NetworkUtilities;
import com.greedygame.android.core.network.RequestHeaders;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class TrackerRequest extends ApiRequest {

    private static final String TAG = "TrkRqst";


    private static final int RETRY_ATTEMPTS = 1;

    private static final int REQ_EXPIRY_MS = 30 * 1000; // 30s

    /**
     * A zero backoff keeps the timeout at 30 s, so the single retry gets the same window as the
     * first try.
     */
    private static final float RETRY_FACTOR = 0;

    private String mUrl;

    private boolean isFromHtml = false;


    public TrackerRequest(String url, boolean isFromHtml) {
        this.mUrl = url;
        this.isFromHtml = isFromHtml;
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    public Request.Priority getRequestPriority() {
        return Request.Priority.IMMEDIATE;
    }

    @Override
    public Uri getUri() {
        // The URI is parsed anew on each call, so isrc is added once per call and never
        // accumulates on mUrl.
        Uri uri = Uri.parse(mUrl);

        if (isFromHtml) {
            uri = NetworkUtilities.appendQuery(uri, "isrc");
        }

        return uri;
    }

    @Override
    public void onSuccess(byte[] responseBytes) {
        Logger.d(TAG,"Tracker request successful");
    }

    @Override
    public void onError(VolleyError error) {}

    @Override
    public void modifyHeaders(RequestHeaders parentReqHeaders) {
        // Clears every header the parent set up, so none of them are sent with this request.
        parentReqHeaders.removeAll();
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(REQ_EXPIRY_MS, RETRY_ATTEMPTS, RETRY_FACTOR);
    }
}
