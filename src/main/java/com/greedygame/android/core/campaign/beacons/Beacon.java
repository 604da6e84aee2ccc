package com.greedygame.android.core.campaign.beacons;

import android.os.CountDownTimer;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.network.requests.TrackerRequest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Times beacon firing with a CountDownTimer and sends one tracker request per URL each time a tick
 * period finishes. Ends after the repeat count is used up, once expired, or when finish() is
 * called.
 */
public final class Beacon {

    // JSON keys
    public static final String BEACONS = "beacons";
    private static final String TICK_TIME = "tick";
    private static final String EXPIRY = "expiry";
    private static final String CHECK_INTERVAL = "check_tick";
    private static final String REPEAT_COUNT = "repeat_count";
    private static final String URL = "url";

    // Defaults and mins
    private static final int TICK_TIME_MIN = 1000;
    private static final int CHECK_INTERVAL_MIN = 500;
    private static final int MIN_REPEAT_COUNT = 0;
    private static int INDETERMINATE_EXPIRY_VALUE = -1;

    private long mTickTime = TICK_TIME_MIN;
    private long mTimeLeft = mTickTime;
    private long mCheckInterval = CHECK_INTERVAL_MIN;
    private long mExpiryTime;
    private int mAllowedRepeatCount = MIN_REPEAT_COUNT; //default to minimum
    private ArrayList<String> mUrlList = new ArrayList<>();
    private int mRunCount;
    private CountDownTimer mTimer;

    /**
     * State of the current beacon.
     * INITIALISED: when beacon is instantiated but not running.
     * RUNNING: when beacon is running.
     * PAUSED : when beacon was paused during its run.
     * CANCELLED : when beacon shall not be run anymore. For example: when it has no url
     * EXPIRED: when beacon's expiry time has passed.
     * COMPLETE: when beacon has completed its allowed number of runs.
    */
    private enum BeaconState {
        INITIALISED, RUNNING, PAUSED, CANCELLED, EXPIRED, COMPLETE
    }

    private BeaconState mBeaconState;
    private static AtomicInteger mIdGenerator = new AtomicInteger(0);

    /**
     * Ids come from a shared atomic counter, so they start at 1 and differ between beacons in the
     * process.
     */
    private int mId = mIdGenerator.addAndGet(1);
    private long mLastTickTime;
    private long mMillisSinceLastTick;

    // Debug
    private static final String TAG = "BecnObj";

    /**
     * Beacon constructor
     * @param jsonObject beacon json
     */
    Beacon(JSONObject jsonObject) {
        setValues(jsonObject);
        Logger.d(TAG, "Initializing Beacon " + mId);
        mBeaconState = BeaconState.INITIALISED;

        if (mUrlList.size() == 0) {
            Logger.d(TAG, "[ERROR] Beacon cancelled because no url has been found.");
            mBeaconState = BeaconState.CANCELLED;
        }
    }

    /** Returns beacon id
     * @return beacon id
     */
    public int getId() { return mId; }

    /**
     * Iterates over beacon fields and sets validated values for the same.
     *
     * @param jsonObject Beacon Json
     */
    private void setValues(JSONObject jsonObject) {

        // Tick time must be set before the check interval, because setCheckInterval compares
        // against mTickTime.
        setTimer(jsonObject.optInt(TICK_TIME, TICK_TIME_MIN));
        setCheckInterval(jsonObject.optInt(CHECK_INTERVAL, CHECK_INTERVAL_MIN));
        // A missing repeat_count gives 0 here, meaning a single run with no repeats.
        setRepeatCount(jsonObject.optInt(REPEAT_COUNT));
        // -1 means the beacon never expires. Values of 0 or more are milliseconds from now. Any
        // other negative value makes the beacon already expired.
        setExpiry(jsonObject.optInt(EXPIRY, INDETERMINATE_EXPIRY_VALUE));

        JSONArray urlList = jsonObject.optJSONArray(URL);
        if (urlList != null) {
            for (int i = 0; i < urlList.length(); ++i) {
                this.mUrlList.add(urlList.optString(i));
            }
        }
    }

    /**
     * Validates check interval defined in beacon's JSON and sets values for the same.
     *
     * @param checkInterval check interval
     */
    private void setCheckInterval(long checkInterval) {
        // If check interval defined is not appropriate, the beacon shall be checked as often as possible, i.e. at minimum value.
        this.mCheckInterval = (checkInterval < CHECK_INTERVAL_MIN || checkInterval >= mTickTime
                ? CHECK_INTERVAL_MIN : checkInterval);
    }

    /**
     * Validates repeatCount defined in beacon's JSON and sets values for the same.
     *
     * @param repeatCount repeat count
     */
    private void setRepeatCount(int repeatCount) {
        // If repeatCount is lesser than allowed min value, it has to be defaulted.
        this.mAllowedRepeatCount = (repeatCount < MIN_REPEAT_COUNT ? MIN_REPEAT_COUNT : repeatCount);
    }

    /**
     * Validates tick time defined in beacon's JSON and sets values for the same.
     *
     * @param tickTime tick time
     */
    private void setTimer(long tickTime) {
        // Values under the minimum keep the default of 1000 ms. mTimeLeft is reset too, so the
        // first run lasts the full tick.
        if (tickTime >= TICK_TIME_MIN) {
            this.mTickTime = tickTime;
            mTimeLeft = tickTime;
        }
    }

    /**
     * Validates expiry defined in beacon's JSON and sets the expiry time for the same.
     *
     * @param expiry
     */
    private void setExpiry(long expiry) {
        if (expiry == INDETERMINATE_EXPIRY_VALUE) {
            mExpiryTime = Long.MAX_VALUE;
        } else if (expiry >= 0) {
            // Clamps to Long.MAX_VALUE so that adding the current time cannot overflow into a
            // negative expiry.
            if (expiry > Long.MAX_VALUE - System.currentTimeMillis()) {
                mExpiryTime = Long.MAX_VALUE;
            } else {
                mExpiryTime = System.currentTimeMillis() + expiry;
            }
        } else { // epoch time is 0, i.e. before any time.
            // An expiry of 0 is always in the past, so start() marks the beacon EXPIRED without
            // running it.
            mExpiryTime = 0L;
        }
    }

    /**
     * Only INITIALISED and PAUSED beacons can start. CANCELLED, EXPIRED and COMPLETE are final,
     * and a RUNNING beacon is not started twice.
     */
    protected synchronized void start() {
        switch (mBeaconState) {
            case INITIALISED:
                // A fresh start resets the run count. Resuming from PAUSED keeps it and continues
                // from the remaining time.
                mRunCount = 0;
                if (!isExpired()) {
                    runTimer(mTimeLeft);
                } else {
                    mBeaconState = BeaconState.EXPIRED;
                    onExpiry();
                }
                break;
            case PAUSED:
                if (!isExpired()) {
                    runTimer(mTimeLeft);
                } else {
                    mBeaconState = BeaconState.EXPIRED;
                    onExpiry();
                }
                break;
            default:
                Logger.d(TAG, "Beacon " + mId + " start called with a not valid state");
                break;
        }
    }

    private void runTimer(long timeLeft) {
        // A pause before this run's first tick measures from its start.
        mTimeLeft = timeLeft;
        mLastTickTime = System.currentTimeMillis();
        mTimer = new CountDownTimer(timeLeft, mCheckInterval) {

            public void onTick(long cycleTimeLeft) {
                mTimeLeft = cycleTimeLeft;
                // Records when the last tick happened so pause() can subtract the time passed
                // since this tick's mTimeLeft.
                mLastTickTime = System.currentTimeMillis();
                if (isExpired() && (mBeaconState != BeaconState.EXPIRED)) {
                    Logger.d(TAG, "Beacon " + mId + " onTick initialize " + cycleTimeLeft + " ms left" + "CHECK interval system time" + mLastTickTime);
                    mBeaconState = BeaconState.EXPIRED;

                    onExpiry();
                    mTimer.cancel();
                }
            }

            public void onFinish() {
                Logger.d(TAG, "Beacon " + mId + " finished");
                //fire a tracker request
                if (mExpiryTime >= System.currentTimeMillis()) {
                    onComplete();
                }
                mTimeLeft = 0;
                mRunCount += 1;

                // if beacon's repeat count is greater than zero then this beacon has to be relaunched
                if (mRunCount < mAllowedRepeatCount + 1/*account for main run*/) {
                    runTimer(mTickTime);
                } else if (mRunCount == mAllowedRepeatCount + 1/*account for main run*/) {
                    mBeaconState = BeaconState.COMPLETE;
                }
            }
        }.start();
        // Also runs for each repeat started from onFinish, so the state stays RUNNING between
        // runs.
        mBeaconState = BeaconState.RUNNING;
    }

    /*package*/
    synchronized void pause() {
        Logger.d(TAG, "Beacon " + mId + " paused");
        // mTimeLeft is only as fresh as the last tick. Example: the last tick reported 3000 ms
        // left and the pause came 200 ms later, so the beacon resumes with 2800 ms.
        mMillisSinceLastTick = System.currentTimeMillis() - mLastTickTime;
        if (mBeaconState == BeaconState.RUNNING) {
            mTimer.cancel();
            if (mMillisSinceLastTick > 0) {
                mTimeLeft = (mTimeLeft - mMillisSinceLastTick);
            }

            Logger.d(TAG, "cancelling timer with time left" + mTimeLeft + "SECONDS UNTIL PAUSE" + mMillisSinceLastTick);
            mBeaconState = BeaconState.PAUSED;
            Logger.d(TAG, "Beacon " + mId + " has run " + mRunCount + " times and shall last for " + mTimeLeft);
        }
    }

    /*package*/
    synchronized void finish() {
        // mTimer is null if the beacon was never started.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mBeaconState = BeaconState.CANCELLED;
    }

    /**
     * INITIALISED, RUNNING and PAUSED count as valid. Beacons built without URLs are already
     * CANCELLED here.
     */
    boolean isValid() {
        switch (mBeaconState) {
            case CANCELLED:
            case COMPLETE:
            case EXPIRED:
                return false;
            default:
                return true;
        }
    }

    private boolean isExpired() {
        // Strictly earlier than now. An expiry equal to the current time is not yet expired, which
        // matches the >= check in onFinish.
        return mExpiryTime < System.currentTimeMillis();
    }

    private void onExpiry() {
        Logger.d(TAG, "Beacon " + mId + " expired at " + System.currentTimeMillis());
    }

    private void onComplete() {
        for (int i = 0; i < mUrlList.size(); ++i) {
            new TrackerRequest(mUrlList.get(i), false).submit();
            Logger.d(TAG, "Beacon " + mId + " time period complete: runCount " + mRunCount);
        }
    }
}
