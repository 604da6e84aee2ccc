/*
 * Base for timed beacons configured from JSON. A beacon runs a CountDownTimer of tick milliseconds
 * that checks for expiry every check interval. Each run that finishes before expiry calls
 * onComplete, and the timer restarts until repeat_count extra runs are done. pause cancels the
 * timer and keeps the remaining time, so start resumes from it; once the absolute expiry time
 * passes, the state becomes EXPIRED and onExpiry fires once. State changes go through synchronized
 * methods, while the timer callbacks update the same fields.
 */
package com.greedygame.android.beacons;

import android.os.CountDownTimer;

import com.greedygame.android.constants.BeaconConstants;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.constants.RequestConstants.BeaconState;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.sql.DungeonInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class BaseBeacon implements DungeonInterface {
    private final Logger mLogger;
    private long mTickTime;
    private long mCheckInterval;
    private String mTag;
    private boolean mUseHeader;
    private int mBeaconID;
    private ArrayList<String> mUrlList;
    private BeaconState mBeaconState;
    /**
     * Range 0 to 2; setValues resets any value outside it to 0.
     */
    private int mVerbosity = BeaconConstants.Verbosity.LOW.getValue();
    private CountDownTimer mTimer;
    /**
     * Absolute expiry in epoch milliseconds, set in start to mStartTime plus mExpiryInterval, or
     * to Long.MAX_VALUE when the interval is -1.
     */
    private long mExpiryTime;
    /**
     * Makes onExpiry fire only once, even though onTick keeps being called.
     */
    private boolean expiredEvent = false;
    /**
     * -1 means the beacon never expires. setExpiry ignores values below -1 and keeps the previous
     * value.
     */
    private long mExpiryInterval;
    private long mStartTime;
    private JSONArray mParamsJson;
    private int mAllowedRepeatCount;
    private int mRunCount;
    /**
     * Milliseconds left in the current run. It is updated on each tick and used by pause and start
     * to resume.
     */
    private long mTimeLeft;
    private String mEcho;

    /**
     * setValues runs before mLogger is assigned, so it must not log.
     */
    protected BaseBeacon(JSONObject jsonObject) {
        mUrlList = new ArrayList<>();
        setValues(jsonObject);
        mLogger = Logger.getLogger();
        mLogger.i("[2.0.0] Initializing basebeacon");
        mBeaconState = BeaconState.INITIALISED;

    }

    /**
     * Checks whether the beacon has not expired yet.
     */
    private boolean isValidRun() {
        // With an interval of 0, mExpiryTime equals the start time, so this is false when start
        // checks it and the beacon expires at once.
        if (mExpiryInterval == -1)
            return true;
        return mExpiryTime > System.currentTimeMillis();
    }

    /**
     * Runs the timer for a specific time tick
     */
    private void runTimer(long milliSeconds) {
        // mCheckInterval is the countdown's tick interval, so expiry is noticed up to one check
        // interval late.
        mTimer = new CountDownTimer(milliSeconds, mCheckInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!expiredEvent) {
                    mLogger.i("[2.0.1]  ontick with" + millisUntilFinished + " ms left" + mTimer.toString());
                }
                mTimeLeft = millisUntilFinished;
                if (!isValidRun() && !expiredEvent) {
                    mLogger.i("[2.0.1] beacon ontick with" + millisUntilFinished + " ms left");
                    mBeaconState = BeaconState.EXPIRED;
                    onExpiry();
                    expiredEvent = true;
                    mTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                mLogger.d("[2.0.2] beacon finished");
                // Only a run that ends before expiry reports completion, but every run is counted
                // below.
                if (mExpiryTime >= System.currentTimeMillis()) {
                    onComplete();
                }
                mTimeLeft = 0;
                // For example, repeat_count 2 allows 3 runs. After the third onFinish, mRunCount
                // is 3, which equals 2 + 1, so the state becomes COMPLETE and no new timer starts.
                ++mRunCount;
                if (mRunCount < mAllowedRepeatCount + 1) {
                    //Now recall the timer again.
                    runTimer(mTickTime);
                } else if (mRunCount == mAllowedRepeatCount + 1) {
                    mBeaconState = BeaconState.COMPLETE;
                }

            }

        };
        mTimer.start();
        mBeaconState = BeaconState.RUNNING;
    }

    /**
     * Set the values of the current object according to the json
     *
     * @param jsonObject {@link JSONObject} to set the values from
     */
    private void setValues(JSONObject jsonObject) {
        mBeaconID = jsonObject.optInt("bid");
        mUseHeader = jsonObject.optBoolean("use_header");
        mEcho = jsonObject.optString("echo");
        // optInt returns 0 for a missing key, so a beacon without "tick" gets a 0 ms timer.
        mVerbosity = jsonObject.optInt("verbosity");

        if (mVerbosity > 2 || mVerbosity < 0) {
            mVerbosity = 0;
        }

        // The tick must be set before check_tick, because setCheckInterval compares against
        // mTickTime.
        long timeTick = jsonObject.optInt("tick");
        setTimer(timeTick);

        long expiry = jsonObject.optInt("expiry"); //MilliSeconds
        setExpiry(expiry);

        long checkTick = jsonObject.optInt("check_tick"); //MilliSeconds
        setCheckInterval(checkTick);

        int repeatCount = jsonObject.optInt("repeat_count", 0);
        setRepeatCount(repeatCount);

        //Add all urls to the parameters.
        JSONArray urlList = jsonObject.optJSONArray("url");
        if (urlList != null) {
            for (int i = 0; i < urlList.length(); ++i) {
                mUrlList.add(urlList.optString(i));
            }
        }

        if (mUrlList.size() == 0) {
            // When no URLs are given, one default URL is built from the beacon API and the active
            // theme.
            mUrlList.add(RequestConstants.API.BEACON.getURL() + "/" + CampaignManager.getInstance().getActiveTheme());
        }


        JSONArray paramsJson = jsonObject.optJSONArray("params");
        setParamsArray(paramsJson);
    }

    /**
     * Cancel the current beacon run that is under consideration
     */
    public synchronized void cancel() {
        mLogger.d("[2.0.4] beacon cancelled");
        // mTimer is created only by runTimer, so cancel needs start to have run first.
        mTimer.cancel();
        mBeaconState = BeaconState.CANCELLED;
        mTickTime = 0;
        mTimeLeft = 0;
    }

    /**
     * The urls that are to be pinged.
     *
     * @return The list of URLs in form of {@link String}
     */
    protected String getAllUrl() {
        return mUrlList.toString();
    }

    protected int getBeaconID() {
        return mBeaconID;
    }

    protected void setBeaconID(int beaconID) {
        mBeaconID = beaconID;
    }

    public long getCheckInterval() {
        return mCheckInterval;
    }

    protected void setCheckInterval(long checkInterval) {
        // Accepts only values strictly between 100 and the tick. For example, with tick 5000, a
        // check_tick of 1000 is kept, while 50 or 6000 becomes 100.
        if (checkInterval > 100 && checkInterval < mTickTime) {
            mCheckInterval = checkInterval;
        } else {
            mCheckInterval = 100;
        }
    }

    protected String getEcho() {
        return mEcho;
    }

    protected void setEcho(String echo) {
        mEcho = echo;
    }

    protected void setExpiry(long expiryInterval) {
        if (expiryInterval >= -1) {
            mExpiryInterval = expiryInterval;
        }
    }

    protected JSONArray getParamsArray() {
        // A missing "params" array is replaced by an empty one, so callers never get null.
        if (mParamsJson == null) {
            mParamsJson = new JSONArray();
        }
        return mParamsJson;
    }

    protected void setParamsArray(JSONArray params) {
        mParamsJson = params;
    }

    /**
     * Get the number of times this beacon has been run.
     *
     * @return The run count in form of {@link String}
     */
    protected String getRunCount() {
        return Integer.toString(mRunCount);
    }

    protected long getStartTime() {
        return mStartTime;
    }

    protected String getTag() {
        return mTag;
    }

    protected void setTag(String tag) {
        mTag = tag;
    }

    protected String getTickTime() {
        return Long.toString(mTickTime);
    }

    protected void setTimer(long timeToRun) {
        mTickTime = timeToRun;
        mTimeLeft = timeToRun;
    }

    protected String getUrl(int position) {
        return mUrlList.get(position);
    }

    protected int getUrlCount() {
        return mUrlList.size();
    }

    protected boolean getUseHeader() {
        return mUseHeader;
    }

    protected void setUseHeaders(boolean use) {
        mUseHeader = use;
    }

    protected int getVerbosity() {
        return mVerbosity;
    }

    protected void setVerbosity(int verbosity) {
        mVerbosity = verbosity;
    }

    protected synchronized boolean isPaused() {
        return mBeaconState == BeaconState.PAUSED;
    }

    /**
     * Is the beacon currently running.
     *
     * @return {@code true} if the beacon is currently running else {@code false}
     */
    protected synchronized boolean isRunning() {
        return mBeaconState == BeaconState.RUNNING;
    }

    /**
     * Called when a timer run finishes before the expiry time.
     */
    protected abstract void onComplete();

    /**
     * Called when the beacon has expired.
     */
    public abstract void onExpiry();

    /**
     * Called when a beacon run has been paused
     */
    protected abstract void onPause(long remainingTime, int runCount);

    /**
     * Pause the beacon if it is running. A later call to {@code start()} resumes it.
     */
    protected synchronized void pause() {
        mLogger.d("[2.0.3] beacon paused");
        if (mBeaconState == BeaconState.RUNNING) {
            mTimer.cancel();
            mBeaconState = BeaconState.PAUSED;
            onPause(mTimeLeft, mRunCount);
        }
    }

    /**
     * Get the number of repeats that remain for this beacon
     *
     * @return {@link Integer} value of beacon
     */
    protected int repeatsRemaining() {
        // For example, 2 allowed repeats and 1 finished run leave 1. After the last run the result
        // is -1.
        return mAllowedRepeatCount - mRunCount;
    }

    protected void setRepeatCount(int repeatCount) {
        if (repeatCount > 0) {
            mAllowedRepeatCount = repeatCount;
        } else {
            mAllowedRepeatCount = 0;
        }
    }

    /**
     * Start the beacon. If called again after calling {@code pause()}, then the beacon starts from where it left off.
     */
    protected synchronized void start() {
        // Only INITIALISED and PAUSED beacons react; start does nothing in any other state.
        if (mBeaconState == BeaconState.INITIALISED) {
            mStartTime = System.currentTimeMillis();
            if (mExpiryInterval >= -1) {
                if (mExpiryInterval == -1) {
                    mExpiryTime = Long.MAX_VALUE;
                } else {
                    mExpiryTime = mStartTime + mExpiryInterval;
                }
            }
            mRunCount = 0; //Starting the beacon and hence re-setting the values.
            if (isValidRun()) {
                runTimer(mTickTime);
            } else {
                mBeaconState = BeaconState.EXPIRED;
                onExpiry();
            }

        } else if (mBeaconState == BeaconState.PAUSED) {
            if (isValidRun()) {
                // Resumes with the time left in the interrupted run rather than a full tick.
                runTimer(mTimeLeft);
            } else {
                mBeaconState = BeaconState.EXPIRED;
                onExpiry();
            }
        }
    }


    /**
     * Get the current state of the beacon
     */
    protected synchronized BeaconState state() {
        return mBeaconState;
    }

    /**
     * Returns the configured tick length, not the time left in the current run.
     */
    protected long timeRemaining() {
        return mTickTime;
    }
}
