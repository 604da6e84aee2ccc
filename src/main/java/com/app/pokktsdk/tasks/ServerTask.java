/*
 * Runs each task's doInBackground on a static executor that every subclass shares, then passes the
 * String[] result, or the exception message, to the callback on the main thread. Most subclasses
 * call post from doInBackground. post adds the common request fields, sends the body as JSON and
 * parses the JSON answer. Tasks started with execute wait on one process-wide thread. Tasks
 * started with submitParallel run on a pool and do not wait for them.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A piece of the SDK's work, most often a request to the Tellalin server, done off the main thread; its
 * callback (which may be null) gets the result on the main thread. execute runs tasks one after another,
 * submitParallel beside the others.
 */
public abstract class ServerTask<P> {

    /**
     * There is a single thread, so execute runs tasks strictly in submission order. For example,
     * fetchOwnCampaign's request queues behind any registration still running.
     */
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();
    /**
     * The cached pool adds threads on demand, so a parallel task never waits behind the serial
     * queue.
     */
    private static final ExecutorService parallel = Executors.newCachedThreadPool();

    protected final Context context;
    protected final TellalinConfig tellalinConfig;
    private final TaskCallback callback;

    public ServerTask(Context context, TellalinConfig tellalinConfig, TaskCallback callback) {
        this.context = context;
        this.tellalinConfig = tellalinConfig;
        this.callback = callback;
    }

    /** The work; its result goes to success, a thrown exception's message to failure. */
    protected abstract String[] doInBackground(P[] params) throws Exception;

    @SafeVarargs
    public final void execute(P... params) {
        run(serial, params);
    }

    @SafeVarargs
    public final void submitParallel(P... params) {
        run(parallel, params);
    }

    /**
     * The same flow serves both executors: the work runs on the executor's thread, and only the
     * callback dispatch is moved to the main thread.
     */
    private void run(Executor executor, final P[] params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String[] result;
                boolean succeeded;
                try {
                    result = doInBackground(params);
                    succeeded = true;
                } catch (Exception e) {
                    Logger.printStackTrace(getClass().getSimpleName() + " failed", e);
                    // String.valueOf turns a null message into "null", so failure always gets
                    // exactly one non-null element, and callbacks can read result[0].
                    result = new String[] { String.valueOf(e.getMessage()) };
                    succeeded = false;
                }
                final String[] answer = result;
                final boolean success = succeeded;
                // Posting to the main looper means callbacks run on the UI thread. They may touch
                // views or start activities, but any long work there blocks the UI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed, and the result is then dropped.
                        if (callback == null) return;
                        if (success) callback.success(context, tellalinConfig, answer);
                        else callback.failure(context, tellalinConfig, answer);
                    }
                });
            }
        });
    }

    /**
     * Posts body, with the app id, the stored access key, the user's consent and the game's callback extra
     * params, to path on the config's Tellalin server and
     * returns the answer; a refusal throws with the server's message.
     */
    protected JSONObject post(String path, JSONObject body) throws Exception {
        // These puts change the caller's object in place and overwrite any keys of the same name.
        // For example, a body that already holds appId gets the config's value.
        body.put("appId", tellalinConfig.getApplicationId());
        body.put("accessKey", PokktStorage.getStore(context).getAccessKey());
        body.put("gdprApplicable", TellalinState.isGdprApplicable()).put("gdprConsentAvailable", TellalinState.isGdprConsentAvailable());
        body.put("extraParams", new JSONObject(TellalinState.getCallbackExtraParams()));
        // The path is appended as it is, so getServerUrl() must already end where a path can
        // follow. For example, a server URL ending in "/" plus "tracker" gives ".../tracker".
        HttpURLConnection connection = (HttpURLConnection) new URL(tellalinConfig.getServerUrl() + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Below 400 the body comes from the input stream, otherwise from the error stream. The
            // error stream can be null, which is why in is null-checked below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop stops at end of stream, when read returns -1. A null stream leaves the
            // buffer empty.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            if (in != null) in.close();
            // An empty body parses as "{}", so success with no content returns an empty object. A
            // body that is not JSON throws here, and run reports that as a failure.
            JSONObject answer = new JSONObject(bytes.size() == 0 ? "{}" : bytes.toString("UTF-8"));
            // A refusal uses the answer's message field. Without one the message is, for example,
            // "Server error 503" for status 503.
            if (status >= 400) throw new Exception(answer.optString("message", "Server error " + status));
            return answer;
        } finally {
            // This runs in finally, so the connection is released even when writing, reading or
            // parsing throws.
            connection.disconnect();
        }
    }
}
