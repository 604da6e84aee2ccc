/*
 * Turns a subclass's answers to a few hooks into one Volley request and queues it. submit asks for
 * the uri, fills the default headers, lets the subclass change headers and body params, then
 * builds an anonymous Request whose overrides read those objects back. Method, priority and retry
 * policy come from overridable getters, and caching is switched off so every submit reaches the
 * network. Results leave only through the subclass's onSuccess and onError.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.NetworkUtilities;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.VolleyMan;

import java.util.Map;

/**
 * Base of the SDK's requests: the default headers go with each one, POST params are sent as a JSON
 * body, and the answer comes back through onSuccess or onError on the main thread.
 */
public abstract class ApiRequest {

    private static final String TAG = "ApiRqst";
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    public int getRequestMethod() {
        return Request.Method.POST;
    }

    public Request.Priority getRequestPriority() {
        return Request.Priority.NORMAL;
    }

    /**
     * Returning null makes submit drop the request after a debug log; neither onSuccess nor
     * onError is called.
     */
    public abstract Uri getUri();

    public abstract void onSuccess(byte[] responseBytes);

    public abstract void onError(VolleyError error);

    public abstract RetryPolicy getRetryPolicy();

    /**
     * Called once per submit on a fresh, empty params object; what it adds becomes the JSON body.
     */
    public void modifyPOSTParams(RequestParams requestParams) {
    }

    /**
     * Called after the default headers are in place, so a subclass sees them and can change them.
     */
    public void modifyHeaders(RequestHeaders requestHeaders) {
    }

    public void submit() {
        Uri uri = getUri();
        if (uri == null) {
            Logger.d(TAG, "[ERROR] Request without a uri dropped");
            return;
        }
        final RequestHeaders headers = new RequestHeaders();
        // The SDK's values exist once its configuration is built; an error signal sent before
        // that goes without them.
        if (SDKHelper.getInstance() != null) {
            NetworkUtilities.setDefaultHeaders(headers);
        }
        modifyHeaders(headers);
        final RequestParams params = new RequestParams();
        modifyPOSTParams(params);

        Request<byte[]> request = new Request<byte[]>(getRequestMethod(), uri.toString(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Passes the body bytes on undecoded, with a cache entry parsed from the response
                // headers.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                onSuccess(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                // Returns the map of the headers object filled in submit, read when Volley sends
                // the request.
                return headers.getHeaderMap();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Serialised from the params each time Volley asks for the body.
                return params.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return CONTENT_TYPE;
            }

            @Override
            public Priority getPriority() {
                return getRequestPriority();
            }
        };
        request.setRetryPolicy(getRetryPolicy());
        request.setShouldCache(false);
        VolleyMan.getInstance().addToRequestQueue(request);
    }
}
