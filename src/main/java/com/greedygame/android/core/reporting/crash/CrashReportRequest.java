/*
 * Builds a Volley POST request that sends one crash report as a JSON string and tells a listener
 * how it ended. The constructor routes Volley's error path to onFailure, and deliverResponse,
 * which Volley calls after parseNetworkResponse succeeds, calls onSuccess. The target URL is read
 * from a system property when set, else the built-in endpoint. Retries, priority and the caller's
 * header map are fixed per request, and caching is turned off.
 */
package com.greedygame.android.core.reporting.crash;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;

// custom error report request for volley
class CrashReportRequest extends Request<byte[]> {

    private String mErrorData;
    private HashMap<String, String> mHeaders;

    /**
     * Volley ends each request through either the error listener or deliverResponse, so each
     * finished request calls onFailure or onSuccess.
     */
    interface CrashRequestListener {
        void onSuccess();
        void onFailure();
    }

    private Priority mPriority = Priority.NORMAL;

    private static final String ERROR_REPORTING_URL = "https://api.sdkvendor.example/v1.6/signals/sdk/crash";
    /**
     * A system property that, when set, points the reports at another endpoint.
     */
    private static final String CRASH_URL_PROPERTY = "greedygame.crash_url";

    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private static final int VOLLEY_RETRY_ATTEMPTS = 3;
    private static final int VOLLEY_REQ_EXPIRY_MS = 30000;
    private static final float VOLLEY_INCREMENT_FACTOR = 1.2f;

    private CrashRequestListener mCrashRequestListener;

    CrashReportRequest(String postData,
                              HashMap<String, String> headers,
                              final CrashRequestListener crashRequestListener) {
        // The property is read once, when the request is built; if it is unset, System.getProperty
        // returns the fixed endpoint.
        super(Method.POST, System.getProperty(CRASH_URL_PROPERTY, ERROR_REPORTING_URL), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                crashRequestListener.onFailure();
            }
        });
        mErrorData = postData;
        // Volley's DefaultRetryPolicy starts at 30000 ms and adds timeout times 1.2 per retry, up
        // to 3 retries: 30000, 66000, 145200, 319440 ms.
        setRetryPolicy(new DefaultRetryPolicy(VOLLEY_REQ_EXPIRY_MS, VOLLEY_RETRY_ATTEMPTS, VOLLEY_INCREMENT_FACTOR));

        // we do not need caching for Requests
        setShouldCache(false);
        // getHeaders returns this same map, so entries the caller adds later are still sent.
        mHeaders = headers;

        mCrashRequestListener = crashRequestListener;
    }



    @Override
    public byte[] getBody() throws AuthFailureError {
        // Encodes the JSON text with the platform default charset; Volley sends these bytes as the
        // POST body.
        return mErrorData.getBytes();
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The reply body is not inspected, and any successful response counts as delivered. Cache
        // headers are parsed, but setShouldCache(false) keeps the response from being stored.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mCrashRequestListener.onSuccess();
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        // Older Volley code paths call this, so it defers to getBody and sends an empty body if
        // that throws.
        try {
            return getBody();
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
            return "".getBytes();
        }
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Returns the content type of the POST body.
     */

    @Override
    public String getBodyContentType() {
        // Requests built here are always POST, so this returns "application/json; charset=utf-8".
        return (getMethod() == Method.POST)? PROTOCOL_CONTENT_TYPE : super.getBodyContentType();
    }
}
