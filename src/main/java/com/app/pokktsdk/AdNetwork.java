/*
 * Contract for each mediated network's adapter: it is set up with the config and its server entry,
 * then fetches, checks and shows ads per AdConfig.
 */
package com.app.pokktsdk;

import android.content.Context;

import com.app.pokktsdk.model.Network;

/**
 * A mediated ad network. The server names each network's adapter by class; the SDK creates it and reports
 * back through TellalinCustomNetworkAdDelegate.
 */
public interface AdNetwork {

    /**
     * Init and fetch may throw checked exceptions; checkAdAvailable and showAd declare none and
     * return nothing.
     */
    void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception;

    void fetchAd(Network network, AdConfig adConfig) throws Exception;

    void checkAdAvailable(AdConfig adConfig);

    /** failAsClose true reports a failure as a closed ad, false as a caching failure. */
    void showAd(Network network, AdConfig adConfig, boolean failAsClose);
}
