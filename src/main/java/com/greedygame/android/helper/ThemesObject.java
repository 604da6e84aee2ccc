/*
 * A plain mutable holder: the full constructor sets the identifiers, expiry and path, while
 * offline and priority start at false and 0 until their setters run.
 */
package com.greedygame.android.helper;

/**
 * One row of the themes table.
 */
public class ThemesObject {
    /**
     * Has no setter, so only the full constructor gives it a value; the no-argument constructor
     * leaves it 0.
     */
    private int mId;
    private String mThemeID;
    private String mRandomID;
    /**
     * Kept as given; this class never compares it with the current time.
     */
    private long mExpiryAt;
    private String mPath;
    private boolean mOffline;
    private int mPriority;

    /**
     * Leaves every field at its Java default: 0, null or false.
     */
    public ThemesObject() {
    }

    public ThemesObject(int id, String themeID, String randomID, long expiryAt, String extras, String path) {
        mId = id;
        mThemeID = themeID;
        mRandomID = randomID;
        mExpiryAt = expiryAt;
        mPath = path;
    }

    public int getID() {
        return mId;
    }

    public String getThemeID() {
        return mThemeID;
    }

    public void setThemeID(String themeID) {
        mThemeID = themeID;
    }

    public String getRandomID() {
        return mRandomID;
    }

    public void setRandomID(String randomID) {
        mRandomID = randomID;
    }

    public long getExpiryAt() {
        return mExpiryAt;
    }

    public void setExpiryAt(long expiryAt) {
        mExpiryAt = expiryAt;
    }

    public boolean getOffline() {
        return mOffline;
    }

    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
