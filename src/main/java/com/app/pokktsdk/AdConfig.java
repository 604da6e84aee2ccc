/*
 * A value key for one ad request, used by TellalinState's sets and maps. Any two configs with the
 * same screen name and rewarded flag share one caching lock, availability, points value and
 * campaign.
 */
package com.app.pokktsdk;

import java.io.Serializable;

/**
 * One ad request: the screen it is for and whether it is rewarded. Equal configs share the SDK's state
 * (availability, points, current network), so equality is by value.
 */
public class AdConfig implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty rather than null, so equals and hashCode can call methods on it for a fresh
     * config.
     */
    private String screenName = "";
    private boolean isRewarded;
    /**
     * Left out of equals and hashCode, so configs that differ only here share all state.
     */
    private boolean backButtonDisabled;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public void setRewarded(boolean isRewarded) {
        this.isRewarded = isRewarded;
    }

    public boolean isBackButtonDisabled() {
        return backButtonDisabled;
    }

    public void setBackButtonDisabled(boolean backButtonDisabled) {
        this.backButtonDisabled = backButtonDisabled;
    }

    @Override
    public AdConfig clone() throws CloneNotSupportedException {
        // Object.clone copies the three fields; the screen name String is shared, as Strings
        // cannot change.
        return (AdConfig) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdConfig)) return false;
        AdConfig other = (AdConfig) o;
        return screenName.equals(other.screenName) && isRewarded == other.isRewarded;
    }

    @Override
    public int hashCode() {
        // For a name hash h, gives 2h+1 when rewarded and 2h when not, so the two kinds for one
        // screen get distinct hashes.
        return screenName.hashCode() * 2 + (isRewarded ? 1 : 0);
    }
}
