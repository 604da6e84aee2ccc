/*
 * Runs one HTTP request through Volley and keeps its own retry loop on top of it. submit asks the
 * subclass for URL, method, params, headers and priority, builds a PriorityRequest, optionally
 * records the request through DungeonMaster to get dbToken, and then queues it. The success
 * listener marks the stored entry synced before calling onSuccess. The error listener re-queues
 * the same request until retryCount reaches getMaxRetry, then dequeues it and calls onError.
 */
package com.greedygame.android.network.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.sql.DungeonInterface;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Base class for all network requests that go through the request queue.
 */
public abstract class NetworkRequest implements Serializable, DungeonInterface {
	private static final long serialVersionUID = 1416417011548091839L;
	private Logger logger;
	/**
	 * Created only in submit, and stays null when getURL returns null or empty; getExtras and the
	 * error listener both need it to be set.
	 */
	private PriorityRequest mPriorityRequest;

	/**
	 * Token returned by DungeonMaster.enqueue; it stays 0 when shouldAddToDB returns false but is
	 * still passed to each DungeonMaster call.
	 */
	private long dbToken;
	private int retryCount;
    private long timestamp;
    private boolean shouldAddToDB;

	private Response.Listener<String> mRequestSuccess = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			logger.d("[8.2] Network Request completed successfully");
			DungeonMaster.getInstance().updateSyncedAndDequeue(dbToken, System.currentTimeMillis());
			onSuccess(response);
		}
	};

	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			NetworkResponse errorResponse = error.networkResponse;
			if (errorResponse != null) {
				String errorString = new String(errorResponse.data);
				logger.d("[8.2] URL Network Request had error. Current Retry count : "+ retryCount + errorString);
			}
			// The count goes up before the comparison, so with the default getMaxRetry of 10 the
			// tenth failure stops the loop: ten attempts and nine re-queues.
			retryCount++;
			if (retryCount < getMaxRetry()) {
				// The same PriorityRequest object is queued again, so URL, params and headers stay
				// as they were built in submit.
				VolleyMan.getInstance().addToRequestQueue(mPriorityRequest);
				DungeonMaster.getInstance().updateTries(dbToken);
			} else {
				DungeonMaster.getInstance().dequeue(dbToken);
				onError(error);
			}
		}
	};
	
	public abstract void onError(VolleyError error);
	public abstract void onSuccess(String response);
	
	public abstract String getURL();

	public NetworkRequest() {
		logger = Logger.getLogger();
        this.dbToken = 0;
        this.retryCount = 0;
        this.timestamp = System.currentTimeMillis();
        this.shouldAddToDB = true;
	}

    @Override
    public long getEventTime() {
        return timestamp;
    }

    @Override
    public String getExtras() {
        // Removes event-specific params before turning the rest into a string; it needs submit to
        // have built mPriorityRequest first.
        if (getEventName().equals(RequestConstants.EventType.DEATHSTAR.toString())) {
            mPriorityRequest.params().remove("event");
        }
        if (getEventName().equals(RequestConstants.EventType.BEACON_SESSION.toString())) {
            mPriorityRequest.params().remove("theme_id");
        }
        return mPriorityRequest.params().toString();
    }

    /**
	 * Hook for subclasses to adjust the GET params.
	 * @param params
	 */
	public void modifyParams(RequestParams params) {}

	/**
	 * Hook for subclasses to adjust the POST params.
	 * @param params
	 */
	public void modifyPOSTParams(RequestParams params) {}
	
	public void modifyHeaders(RequestHeaders headers) {}
	
	public int getMaxRetry() {
		return 10;
	}
	
	public int getRequestMethod() {
		return Request.Method.GET;
	}
	
	public Request.Priority getRequestPriority() {
		return Request.Priority.NORMAL;
	}

    public boolean shouldAddToDB() {
        return shouldAddToDB;
    }

    public void submit() {
		String url = getURL();

		if (!StringUtils.isNullOrEmpty(url)) {
			mPriorityRequest = new PriorityRequest(getRequestMethod(), url, mRequestSuccess, mErrorListener);
			NetworkUtilities.setDefaultHeaders(mPriorityRequest.headers());

			if (getRequestMethod() == Request.Method.GET) {
				try {
					// The query string is taken before modifyParams runs. The longer url is used
					// only in the log line below, because the request was already built with the
					// url from getURL.
					url += "?" + mPriorityRequest.params().urlGETFormat();
				} catch (UnsupportedEncodingException e) {
					logger.e("[9.6.1] Could not encode the URL", e);
				}
				modifyParams(mPriorityRequest.params());
			} else {
				// PriorityRequest sends these params in the POST form body
				modifyPOSTParams(mPriorityRequest.params());
			}
			modifyHeaders(mPriorityRequest.headers());
			mPriorityRequest.setPriority(getRequestPriority());
			logger.d("[9.6.2] URL : " + url);
            // Enqueuing happens after params and headers are final and before the request reaches
            // Volley, so dbToken is set before either listener can run.
            if (shouldAddToDB()) {
                dbToken = DungeonMaster.getInstance().enqueue(this);
            }
			VolleyMan.getInstance().addToRequestQueue(mPriorityRequest);
		} else {
			logger.d("[9.6.3] Network Request URL came out null or empty. Not running task. Do not expect callbacks");
		}
	}
}
