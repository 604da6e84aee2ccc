package com.tellalin.igaservice;

import com.tellalin.TellalinAds;

/**
 * A provider of in-game ad assets: the SDK's own (the Tellalin server's), or one the game hands in with
 * TellalinAds.InGameAd.setIGAServiceProvider to be used in its place.
 */
public interface IGAServiceProvider {

    /** Fetches the screen's in-game ad assets; the delegate gets them as JSON, or the error. */
    void fetchAssets(String screenName, TellalinAds.InGameAd.IGADelegate delegate);

    /** Takes the game's in-game ad data. */
    void updateIGAData(String data);

    /** Records a click of the player on an asset. */
    void trackFUClick(int clickType, String assetType);
}
