/*
 * Wraps one SharedPreferences file in a lazily made singleton: strings and booleans are written
 * with apply and read back with the caller's default.
 */
package com.greedygame.android.helper;

import android.content.SharedPreferences;

import com.greedygame.android.agent.GreedyGameAgent;

import java.util.Map;

/**
 * The SDK's preferences file, read and written through the agent's application context.
 */
public class SharedPrefHelper {
    private static final String PREFS_NAME = "GreedyGamePrefsFile";
    private static SharedPrefHelper mInstance;
    private final SharedPreferences mPrefs;

    private SharedPrefHelper() {
        // Runs on the first getSharedPrefHelper call, so the agent's context must exist by then;
        // if this throws, mInstance stays null and the next call tries again.
        mPrefs = GreedyGameAgent.getAppContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static synchronized SharedPrefHelper getSharedPrefHelper() {
        if (mInstance == null) {
            mInstance = new SharedPrefHelper();
        }
        return mInstance;
    }

    public void add(String key, String value) {
        // apply updates memory at once and disk in the background, so a get right after returns
        // the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    public void add(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String getPrefs(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public boolean getPrefs(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }

    public Map<String, ?> getAll() {
        return mPrefs.getAll();
    }
}
