package com.greedygame.android.network;

import android.annotation.SuppressLint;

import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.requests.FloatAdRequest;
import com.greedygame.android.network.requests.UnitDownloadRequest;
import com.greedygame.android.sql.DungeonMaster;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Downloads the native and float units of a campaign and reports the progress.
 */

@SuppressLint("NewApi")
public class AdDownloader {
    /**
     * Contains the list of native ids for which multiple images need to be downloaded.
     */
    private ArrayList<String> mUnits;
    /**
     * Contains the list of float ids for which need to be downloaded.
     */
    private ArrayList<String> mFloatUnits;
    /**
     * The interface using which download progress is determined.
     */
    private DownloadListenerInterface mDownloadListener;
    /**
     * Helper for logger
     */
    private Logger mLogger;
    /**
     * Total number of native units to be downloaded
     */
    private int unitTotalCount;
    /**
     * Total number of float units to be downloaded
     */
    private int floatTotalCount;
    /**
     * Total number passed of native units.
     */
    private int unitDownloadCount = 0;
    /**
     * Number of float units processed.
     */
    private int floatDownloadCount = 0;

    /**
     * Default constructor
     *
     * @param floatUnitIDs     ids for float units to be downloaded.
     * @param nativeUnitIDs    ids for native units to be downloaded.
     * @param downloadListener Listener for the computing progress.
     */
    public AdDownloader(ArrayList<String> floatUnitIDs, ArrayList<String> nativeUnitIDs, DownloadListenerInterface downloadListener) {
        this.mDownloadListener = null;
        this.mUnits = nativeUnitIDs;
        this.mFloatUnits = floatUnitIDs;
        this.mDownloadListener = downloadListener;
        this.mLogger = Logger.getLogger();
        // Totals are fixed here. Progress and completion are measured against them, so later
        // changes to the lists are ignored.
        unitTotalCount = mUnits.size();
        floatTotalCount = mFloatUnits.size();
        unitDownloadCount = 0;
        floatDownloadCount = 0;
    }

    /**
     * Native units already on disk report success synchronously, inside this loop, before any
     * float job is submitted. With both lists empty no job runs and the listener is never called.
     */
    public void submit() throws UnsupportedEncodingException {
        for (String unitId : mUnits) {
            //Submitting download job only when the unit is not stored locally yet
            File unitFile = new File(CampaignManager.getInstance().getUnitLocalPath(unitId));
            OnTaskDoneUnit onTaskDone = new OnTaskDoneUnit();
            if (!unitFile.exists()) {
                UnitDownloadRequest downloadJob;
                downloadJob = new UnitDownloadRequest(unitId, onTaskDone);
                downloadJob.submit();
            } else {
                // An existing local file counts as a completed unit without a network call.
                onTaskDone.onDone(true);
            }
        }
        for (String id : mFloatUnits) {
            OnTaskDoneFloat onTaskDone = new OnTaskDoneFloat();
            FloatAdRequest floatAdJob;
            floatAdJob = new FloatAdRequest(id, onTaskDone);
            floatAdJob.submit();
        }
    }

    /**
     * Callback implementation for float asset jobs.
     */
    public class OnTaskDoneFloat implements FloatAdRequest.OnTaskDone {
        /**
         * Overridden function, called when downloading of float units are complete.
         *
         * @param bannerID ID for the float asset with which this is called.
         * @param result   Download result
         */
        @Override
        public void onDone(String bannerID, String result) {
            //Download Request Complete
            if (mDownloadListener != null) {
                floatDownloadCount++;
                // A null id or result (FloatAdRequest's JSON parse failure path) still counts
                // toward progress but stores nothing.
                if (bannerID != null && result != null)
                    DungeonMaster.getInstance().insertFloatAd(CampaignManager.getInstance().getIncomingTheme(), bannerID, result);
                // Completion needs both counters at their totals, so whichever job type finishes
                // last triggers onSuccess.
                if (floatDownloadCount >= floatTotalCount && unitDownloadCount >= unitTotalCount) {
                    mDownloadListener.onProgress(100);
                    mLogger.i("[9.1.2] floatTotalCount = " + floatTotalCount + ",downloaded = " + floatDownloadCount + "progress");

                    mDownloadListener.onSuccess();
                } else {
                    // Integer percentage over all jobs, e.g. 2 floats + 3 units done of 4 + 6
                    // gives 5 * 100 / 10 = 50. The sum is never zero here because this job was
                    // counted.
                    int progress = (floatDownloadCount + unitDownloadCount) * 100 / (floatTotalCount + unitTotalCount);
                    mDownloadListener.onProgress(progress);
                    mLogger.i("[9.1.2] floatTotalCount = " + floatTotalCount + ", downloaded = " + floatDownloadCount + "progress" + progress);
                }
            }
        }

        /**
         * Overridden function, which is called on a download job failure.
         */
        @Override
        public void onError() {
            mLogger.i("[9.1.3] Error in downloading float killing listener");

            if (mDownloadListener != null) {
                // Only the first failure reaches the listener. Clearing the listener then turns
                // every later callback into a no-op.
                mDownloadListener.onError();
                /*
                 * This kills any further execution of download progress after failure of any of
                 * the downloads
                 */
                mDownloadListener = null;
            }
        }
    }

    /**
     * Callback implementation for native unit download jobs.
     */
    public class OnTaskDoneUnit implements UnitDownloadRequest.UnitDownloadListenerInterface {
        /**
         * Function called on completion of native asset job.
         *
         * @param baseJobSuccess Boolean value indication the result of download.
         */
        @Override
        public void onDone(boolean baseJobSuccess) {
            //Download Request Complete
            if (baseJobSuccess && mDownloadListener != null) {
                // Only successful units advance the count. A failed one goes to the else branch
                // and ends tracking.
                unitDownloadCount++;
                if (unitDownloadCount >= unitTotalCount && floatDownloadCount >= floatTotalCount) {
                    mDownloadListener.onProgress(100);
                    mLogger.i("[9.1.1] nativeTotalCount = " + unitTotalCount + ", downloaded = " + unitDownloadCount + ", baseJobState = " + baseJobSuccess);
                    mDownloadListener.onSuccess();
                } else {
                    int progress = (floatDownloadCount + unitDownloadCount) * 100 / (unitTotalCount + floatTotalCount);
                    mDownloadListener.onProgress(progress);
                    mLogger.i("[9.1.1] nativeTotalCount = " + unitTotalCount + ", downloaded = " + unitDownloadCount + ", baseJobState = " + baseJobSuccess + "progress" + progress);
                }
            } else if (mDownloadListener != null) {
                // Only the first failure reaches the listener. The null check stops any repeat.
                mDownloadListener.onError();
                /*
                 * This kills any further execution of download progress after failure of any of
                 * the downloads
                 */
                mDownloadListener = null;
            }
        }
    }

    /**
     * Listener interface to handle progress of download of assets for offline mode.
     */
    public interface DownloadListenerInterface {
        /**
         * Function called on reporting progress
         *
         * @param percentage Int value indicating the percentage progress.
         */
        void onProgress(int percentage);

        /**
         * Function called on successfully processing all the downloads submitted.
         */
        void onSuccess();

        /**
         * Function called on failure of any one of the download jobs.
         */
        void onError();
    }
}
