/*
 * Holds one process-wide Volley request queue behind a lazily created singleton. init must run
 * with a non-null context before any request is sent. Until then, addToRequestQueue drops requests
 * silently and startQueue and stopQueue do nothing. Each connection the queue opens is set to
 * follow HTTP redirects.
 */
package com.greedygame.android.core.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class is responsible of making Network Request.
 */

public class VolleyMan {

    private RequestQueue mRequestQueue;
    private Context mContext;

    private VolleyMan(){}

    public static VolleyMan getInstance() {
        return SingleTonHelper.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static final class SingleTonHelper {
        private static final VolleyMan INSTANCE = new VolleyMan();
    }

    /**
     * Only the first non-null context takes effect. A call with null leaves both fields null, so a
     * later call can still set them up.
     */
    public void init(Context context){
        if(mContext==null) {
            mContext=context;
            mRequestQueue=getRequestQueue(mContext);
        }
    }
    private RequestQueue getRequestQueue(Context context) {
        mContext=context;
        if (mRequestQueue == null && context != null) {
            // Volley.newRequestQueue returns a queue that is already started.
            mRequestQueue = Volley.newRequestQueue(context,new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    connection.setInstanceFollowRedirects(true);
                    return connection;
                }
            });
        }
        return mRequestQueue;
    }

    /**
     * With no queue yet, the request is discarded without error.
     */
    public void addToRequestQueue(Request request) {
        if(mRequestQueue!=null)
            mRequestQueue.add(request);
    }

    /**
     * Starts dispatching again; requests added while stopped wait in the queue until then.
     */
    public void startQueue() {
        if (mRequestQueue != null)
            mRequestQueue.start();
    }

    public void stopQueue() {
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }
}
