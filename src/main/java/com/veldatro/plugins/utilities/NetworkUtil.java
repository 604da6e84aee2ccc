/*
 * Sends one-off GET requests whose answers are only logged.
 */
package com.veldatro.plugins.utilities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Fire-and-forget requests of the game's plugins.
 */
public class NetworkUtil {

	/** Sends a GET in the background and logs the answer; the queue stops once it is answered. */
	public static void sendGetRequestToURL(final String url, Context context) {
		// Each call creates a new queue with its own worker threads, and both callbacks stop it
		// once the single request is answered. The application context keeps the queue from
		// holding on to a passed activity.
		final RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
		queue.add(new StringRequest(Request.Method.GET, url, response -> {
			Util.showLog("GET " + url + " answered: " + response);
			queue.stop();
		}, error -> {
			Util.showLog("GET " + url + " failed: " + error);
			queue.stop();
		}));
	}
}
