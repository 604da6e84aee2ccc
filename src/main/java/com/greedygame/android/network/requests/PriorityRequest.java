/*
 * Extends Volley's StringRequest with mutable parameter and header holders and a settable
 * priority, which Volley reads through getParams, getHeaders and getPriority when it runs the
 * request.
 */
package com.greedygame.android.network.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class PriorityRequest extends StringRequest {

	private RequestParams mParams;
	private RequestHeaders mHeaders;
	private Priority mPriority = Priority.NORMAL;

	public PriorityRequest(int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		// 30-second timeout and zero Volley retries; NetworkRequest's error listener does the
		// retrying instead.
		setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.2f));
		setShouldCache(false);
		mParams = new RequestParams();
		mHeaders = new RequestHeaders();
	}

	@Override
	protected Map<String, String> getParams() {

		// Volley sends these as the form body of POST and PUT requests; for GET they are not sent.
		return mParams.getParamMap();
	}

	@Override
	public Priority getPriority() {
		return mPriority;
	}

	public RequestHeaders headers() {
		return mHeaders;
	}

	public RequestParams params() {
		return mParams;
	}

	public void setPriority(Priority priority) {
		mPriority = priority;
	}
	
	@Override
	public HashMap<String, String> getHeaders() {
		return mHeaders.getHeaderMap();
	}
}
