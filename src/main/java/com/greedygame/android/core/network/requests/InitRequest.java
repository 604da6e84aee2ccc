/*
 * Builds the high-priority GET that initialises the SDK. The constructor chains appendQuery calls
 * to attach a fixed set of named query keys to the init API URI. addAdUnitList then appends one
 * unit_id pair per ad unit. The shared request machinery reads the URI, method, priority and retry
 * policy back through the overrides. The response body reaches InitListener as a string, and every
 * failure, including an empty body, reaches it as a VolleyError.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.network.NetworkUtilities;
import com.greedygame.android.core.network.RequestConstants;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.net.MalformedURLException;
import java.util.List;

public class InitRequest extends ApiRequest {

    private static final String TAG = "IniRqst";


    /**
     * With zero retries, DefaultRetryPolicy gives the init call a single 30 s attempt before it
     * fails through to onError.
     */
    private static final int RETRY_ATTEMPTS = 0;

    private static final int REQ_EXPIRY_MS = 30 * 1000; // 30s

    private static final float RETRY_FACTOR = 1.0F;

    private Uri mUri;

    private InitListener mInitListener;


    private List<String> mAdUnitList;


    public InitRequest(InitListener listener) {
        this.mInitListener = listener;

        // A MalformedURLException is only logged, so the constructor still returns, and no keys
        // after the failing step are added.
        try {
            mUri = UrlHelper.getApiUri(RequestConstants.API.INIT);
            mUri = NetworkUtilities.appendQuery(mUri, "ll");
            mUri = NetworkUtilities.appendQuery(mUri, "lla");

            mUri = NetworkUtilities.appendQuery(mUri, "os");
            mUri = NetworkUtilities.appendQuery(mUri, "model");
            mUri = NetworkUtilities.appendQuery(mUri, "carrier");
            mUri = NetworkUtilities.appendQuery(mUri, "ct");
            mUri = NetworkUtilities.appendQuery(mUri, "cr");

            mUri = NetworkUtilities.appendQuery(mUri, "bundle");
            mUri = NetworkUtilities.appendQuery(mUri, "mcc");
            mUri = NetworkUtilities.appendQuery(mUri, "d");
            mUri = NetworkUtilities.appendQuery(mUri, "screen");
            mUri = NetworkUtilities.appendQuery(mUri, "optout");
            mUri = NetworkUtilities.appendQuery(mUri, "ts");
            mUri = NetworkUtilities.appendQuery(mUri, "enginev");
            mUri = NetworkUtilities.appendQuery(mUri, "manufacturer");

            mUri = NetworkUtilities.appendQuery(mUri, "locale");
            mUri = NetworkUtilities.appendQuery(mUri, "di");
            mUri = NetworkUtilities.appendQuery(mUri, "llf");
            mUri = NetworkUtilities.appendQuery(mUri, "play_version");

            mUri = NetworkUtilities.appendQuery(mUri, "admob_enabled");
            mUri = NetworkUtilities.appendQuery(mUri, "facebook_enabled");
            mUri = NetworkUtilities.appendQuery(mUri, "mopub_enabled");

        } catch (MalformedURLException e) {
            Logger.d(TAG, "[ERROR] Building initialize url failed " + e.getMessage());
        }

    }

    @Override
    public int getRequestMethod() {
        return Request.Method.GET;
    }

    public void addAdUnitList(List<String> adUnitList) {

        // Each id becomes its own unit_id pair, so ids a and b yield ...&unit_id=a&unit_id=b,
        // while an empty list leaves the URI unchanged. Call this before getUri is read for
        // sending.
        for (String unitId: adUnitList) {
            mUri = mUri.buildUpon().appendQueryParameter("unit_id", unitId).build();
        }
    }

    @Override
    public void onSuccess(byte[] responseBytes) {

        // A null or zero-length body goes to onError instead of onSuccess, so the listener never
        // receives an empty string. The bytes are decoded with the platform default charset.
        if (responseBytes != null && responseBytes.length > 0) {
            mInitListener.onSuccess(new String(responseBytes));
        }
        else {
            mInitListener.onError(new VolleyError("Init Request received with no response from the server"));
        }
    }

    @Override
    public void onError(VolleyError error) {
        Logger.d(TAG, "[ERROR] Init job has given up hope. -_- \n" + error.getMessage());
        mInitListener.onError(error);
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(REQ_EXPIRY_MS,RETRY_ATTEMPTS, RETRY_FACTOR);
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public Request.Priority getRequestPriority() {
        return Request.Priority.HIGH;
    }
}
