/*
 * Singleton that holds the set of active beacons and starts or pauses them together. setValues
 * builds beacons from a JSON array, keeps only entries with a nonzero bid and btype 1 (session
 * beacons), and then starts them. The isRunning flag turns repeated start or pause calls into
 * no-ops until the opposite call is made.
 */
package com.greedygame.android.beacons;

import com.greedygame.android.logger.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconManager {
    private static BeaconManager mBeaconManager;
    private final Logger mLogger;
    private boolean isRunning;
    /**
     * BaseBeacon does not override equals, so the set compares by identity, and each setValues
     * call adds new beacons next to the existing ones.
     */
    private Set<BaseBeacon> mActiveBeacons;
    private BeaconManager() {
        isRunning = false;
        mActiveBeacons = new HashSet<>();
        mLogger = Logger.getLogger();
    }

    public static BeaconManager getInstance() {
        if (mBeaconManager == null) {
            mBeaconManager = new BeaconManager();
        }
        return mBeaconManager;
    }

    /**
     * Pause all the currently running beacons.
     */
    public synchronized void pauseSessionBeacons() {
        if (isRunning) {
            isRunning = false;
            for (BaseBeacon beacon : mActiveBeacons) {
                beacon.pause();
                mLogger.d("[2.1.2] Session Beacon with id " + " " + beacon.getBeaconID() + " started");
            }
        }
    }

    /**
     * Create the beacons from the given list and start them.
     *
     * @param beaconList {@link JSONArray} containing the beacon objects
     */
    public void setValues(JSONArray beaconList) {
        if (beaconList == null)
            return;
        int length = beaconList.length();

        for (int i = 0; i < length; ++i) {
            JSONObject obj = beaconList.optJSONObject(i);
            mLogger.d(obj.toString());
            // A bid of 0 covers both a missing id and an explicit zero.
            if (obj.optInt("bid") == 0) {
                //Skip beacons without a valid id.
                continue;
            }
            int type = obj.optInt("btype");
            BaseBeacon beacon = null;
            // Only btype 1 creates a beacon; any other type leaves beacon null and the entry is
            // dropped.
            switch (type) {
                case 1: //Session beacon
                    beacon = new SessionBeacon(obj);
                    break;
                default:
                    break;
            }
            if (beacon != null) mActiveBeacons.add(beacon);
        }

        mLogger.d("[2.1.0] beaconSize " + mActiveBeacons.size());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startSessionBeacons();
            }
        };
        // The runnable runs directly on the calling thread, the same as calling
        // startSessionBeacons. If beacons are already running, newly added ones are not started.
        runnable.run();
    }

    /**
     * Start all the beacons if they are not running.
     */
    public synchronized void startSessionBeacons() {
        // start is called on every beacon, but BaseBeacon.start only acts on beacons that are
        // INITIALISED or PAUSED.
        if (!isRunning) {
            isRunning = true;

            for (BaseBeacon beacon : mActiveBeacons) {
                beacon.start();
                mLogger.d("[2.1.1] Session Beacon with id " + " " + beacon.getBeaconID() + " started");
            }
        }
    }
}
