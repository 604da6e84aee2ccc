/*
 * Wraps one private preferences file for storing and reading string values.
 */
package com.greedygame.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named preferences file.
 */
public class SharedPrefHelper {

    private final SharedPreferences mPreferences;

    public SharedPrefHelper(Context context, String prefName) {
        mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void add(String key, String value) {
        // apply writes to disk in the background, but the new value is visible to getPrefs at
        // once.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getPrefs(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }
}
