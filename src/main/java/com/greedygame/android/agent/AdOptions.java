/*
 * Holds the game's ad units and engine details, which are fixed at construction, and public
 * switches for mediations and crash reporting.
 */
package com.greedygame.android.agent;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game asks of the SDK: its ad units, its engine, and the mediations and crash reporting
 * it turns on.
 */
public class AdOptions {

    public boolean isAdmobEnabled;
    public boolean isFacebookEnabled;
    public boolean isMopubEnabled;
    /**
     * Crash reporting starts at the factory's default. The other switches start false.
     */
    public boolean isCrashEnabled = GreedyConfigurationFactory.DEFAULT_CRASH_VALUE;

    private final List<String> mAdUnitList;
    private final String mGameEngine;
    private final String mEngineVersion;

    public AdOptions(List<String> adUnitList, String gameEngine, String engineVersion) {
        // A null list becomes an empty one, so getAdUnitList never returns null. A given list is
        // kept as the same object, so the caller's later changes show through.
        mAdUnitList = adUnitList == null ? new ArrayList<String>() : adUnitList;
        mGameEngine = gameEngine;
        mEngineVersion = engineVersion;
    }

    public List<String> getAdUnitList() {
        return mAdUnitList;
    }

    public String getGameEngine() {
        return mGameEngine;
    }

    public String getEngineVersion() {
        return mEngineVersion;
    }
}
