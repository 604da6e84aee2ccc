/*
 * Fetches metadata for one float unit of the incoming theme and makes sure its creative file is
 * present locally. onSuccess parses the JSON and, without a creative URL or checksum, reports at
 * once. Otherwise it derives a local path from the unit ID and the creative's extension and
 * compares the stored file's checksum with the one received. A match reports straight away; a
 * mismatch queues a DownloadRequest at IMMEDIATE priority, and handleResponse writes the returned
 * bytes to that path. Each handled path ends in onDone or onError on the OnTaskDone listener.
 */
package com.greedygame.android.network.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.utilities.FileUtils;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to fetch float assets with ids
 */
public class FloatAdRequest extends NetworkRequest {

    private Logger mLogger;
    private String mUnitId;
    /**
     * Download listener for the task
     */
    private OnTaskDone onTaskDoneListener;

    /**
     * Set in onSuccess before any download is queued; handleResponse writes the creative here.
     */
    private String mLocalPath;
    private Response.ErrorListener mErrorListener;
    private Response.Listener<byte[]> mDownloadListener;
    /**
     * Parsed metadata, kept so handleResponse can report it after the asynchronous download,
     * including the added "localpath" key.
     */
    private JSONObject jsonObj;

    /**
     * Default Constructor
     *
     * @param unitId           ID of the float asset which needs to be downloaded
     * @param downloadListener Download listener for the job
     */
    public FloatAdRequest(String unitId, OnTaskDone downloadListener) {
        mUnitId = unitId;
        onTaskDoneListener = downloadListener;
        mLogger = Logger.getLogger();

        // Handles failures of the creative download only; failures of the metadata request arrive
        // through onError below.
        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onTaskDoneListener.onError();
                mLogger.d("[9.5.1]  FloatAd Job ERROR");
            }
        };

        mDownloadListener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                handleResponse(response);
            }
        };
    }

    /**
     * Helper function responsible for handling the final response of the float asset download.
     * on success it calls the callbacks and writes the file to the local path.
     *
     * @param response Response of the call
     */
    private void handleResponse(byte[] response) {
        try {
            // The file is written before onDone, so the listener is told only once the creative is
            // on disk; an IOException reports onError instead.
            FileUtils.download(response, mLocalPath);
            onTaskDoneListener.onDone(mUnitId, jsonObj.toString());
        } catch (IOException e) {
            mLogger.e("[9.5.2] IOException in handleDownloadResponse : ", e);
            onTaskDoneListener.onError();
        }
    }

    @Override
    public String getEventName() {
        return RequestConstants.EventType.FLOAT.toString();
    }

    @Override
    public int getOffline() {
        return CampaignManager.getInstance().getOfflineThemeActive() ? 1 : 0;
    }

    @Override
    public String getURL() {
        // For incoming theme t and unit u this yields the FLOAT endpoint followed by "/t/u".
        return String.format(RequestConstants.API.FLOAT.getURL() + "/%s/%s",
                CampaignManager.getInstance().getIncomingTheme(),
                mUnitId);
    }

    @Override
    public void modifyPOSTParams(RequestParams params) {
        // Copies a fixed set of values from NetworkUtilities and adds the event time as "ts".
        params.set("d", NetworkUtilities.getParams("d"));
        params.set("ct", NetworkUtilities.getParams("ct"));
        params.set("ai5", NetworkUtilities.getParams("ai5"));
        params.set("ll", NetworkUtilities.getParams("ll"));
        params.set("lla", NetworkUtilities.getParams("lla"));
        params.set("ts", String.valueOf(getEventTime()));
    }

    @Override
    public void onError(VolleyError error) {
        // The listener is notified even when the unit ID is null; only the log line depends on it.
        if (mUnitId != null) {
            mLogger.d("[9.5.10] FloatAdRequest Network Error with ID " + mUnitId);
        }
        onTaskDoneListener.onError();
    }

    @Override
    public void onSuccess(String response) {
        String creative = null, checkSum;

        try {
            jsonObj = new JSONObject(response);
            creative = jsonObj.optString("creative");
            checkSum = jsonObj.optString("checksum");

            if (!StringUtils.isNullOrEmpty(creative) && !StringUtils.isNullOrEmpty(checkSum)) {
                // The local file name is the unit ID plus the creative's extension, resolved to a
                // path by CampaignManager.
                String ext = "." + FileUtils.getExtension(creative);
                mLocalPath = CampaignManager.getInstance().getUnitLocalPath(mUnitId + ext);
                // Recorded in the JSON so the receiver of the result knows where the file lives.
                jsonObj.put("localpath", mLocalPath);
            } else {
                // No creative or no checksum means there is nothing to download, so the unit is
                // reported done with its metadata.
                onTaskDoneListener.onDone(mUnitId, jsonObj.toString());
                mLogger.d("[9.5.3] FloatAdJob with no creatives completed" + mUnitId);
                return;
            }

        } catch (JSONException e) {
            // Malformed JSON is reported as done with a null ID and result rather than as an
            // error, so a caller counting completions still advances.
            onTaskDoneListener.onDone(null, null);
            mLogger.i("[9.5.4] Empty floatAdJob from response, incrementing download count " + e.toString());
            return;
        }

        String localCheckSum = FileUtils.getChecksum(mLocalPath);
        mLogger.i("[9.5.5] localChecksum = " + localCheckSum + ", checksum = " + checkSum);

        // A null or empty local checksum counts as a mismatch, so a missing file leads to a
        // download.
        if (!StringUtils.isNullOrEmpty(localCheckSum)
                && checkSum.equals(localCheckSum)) {
            mLogger.i("[9.5.7] Creative for Float Already Downloaded");
            mLogger.d("[9.5.8] floatAdJob completed with: bannerContentID " + mUnitId);
            onTaskDoneListener.onDone(mUnitId, jsonObj.toString());
            mLogger.d("[9.5.9] FloatAdJob completed");
        } else {
            mLogger.i("[9.5.6] Creative for Float not found : Downloading");

            // The creative URL itself is the download target; the bytes go to mDownloadListener
            // and failures go to mErrorListener.
            DownloadRequest request = new DownloadRequest(creative, mErrorListener);
            request.onDownload(mDownloadListener);
            request.setPriority(Request.Priority.IMMEDIATE);
            NetworkUtilities.setDefaultHeaders(request.headers());
            VolleyMan.getInstance().addToRequestQueue(request);
        }
    }

    @Override
    public boolean shouldAddToDB() {
        return false;
    }

    /**
     * Listener interface for getting the completion callbacks for the download task
     */
    public interface OnTaskDone {
        /**
         * Returns the result of the download this is called with.
         *
         * @param unitId Banner ID of which the asset is being downloaded
         * @param result Download result of the asset.
         */
        void onDone(String unitId, String result);

        /**
         * Called on download job error.
         */
        void onError();
    }
}
