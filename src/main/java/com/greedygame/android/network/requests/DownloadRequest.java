package com.greedygame.android.network.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;

import java.util.Map;

/**
 * Network request to download an file from server
 */
public class DownloadRequest extends Request<byte[]> {

    private final RequestHeaders headers;
    private final RequestParams params;
    private Priority requestPriority = Priority.NORMAL;
    private Response.Listener<byte[]> mListener;
    private int mStatusCode;

    /**
     * Default constructor
     *
     * @param url URL of the file to be downloaded
     * @param listener Listener to be called on response success/failure
     */
    public DownloadRequest(String url, Response.ErrorListener listener) {
        super(Method.GET, url, listener);
        // 30 s timeout with 0 retries: a single attempt, so the 1.2 backoff multiplier never
        // applies.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                0,
                1.2f));
        // Caching is off, so each download hits the network.
        setShouldCache(false);

        headers = new RequestHeaders();
        params = new RequestParams();
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // If onDownload was never called, the body is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers.getHeaderMap();
    }

    @Override
    public Priority getPriority() {
        return requestPriority;
    }

    /**
     * Get the status code received on the download response
     * @return Response Status code
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Returns headers added to the request
     * @return RequestHeaders instance
     */
    public RequestHeaders headers() {
        return headers;
    }

    /**
     * Sets a callback to be called on receiving the download response
     * @param listener callback to be set
     */
    public void onDownload(Response.Listener<byte[]> listener) {
        mListener = listener;
    }

    /**
     * Returns the request params
     * @return RequestParams instance containing the set request params
     */
    public RequestParams params() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The status is recorded during parsing, so getStatusCode returns 0 until a response has
        // been parsed.
        mStatusCode = response.statusCode;
        // The whole file body is held in memory as one byte array.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Set the request priority for the download.
     * @param priority Priority of the request
     */
    public void setPriority(Priority priority) {
        this.requestPriority = priority;
    }
}
