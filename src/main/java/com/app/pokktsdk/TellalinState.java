/*
 * Process-wide static state behind one class lock. It holds try-locks for init, play and
 * per-config caching, the ordered list of server networks with their adapters, and per-config
 * availability, points, current network and campaign. Caching walks the networks through a
 * per-config iterator that persists between calls, so a later call resumes the pass where it
 * stopped unless asked to restart. All maps use AdConfig's value equality, so equal configs from
 * different callers meet the same entries.
 */
package com.app.pokktsdk;

import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's state: the config, init and play locks, the server's networks in caching order with their
 * adapters, and per ad config the caching lock, availability, points, current network and campaign.
 */
public class TellalinState {

    /**
     * Public and read or written directly, outside the class lock that guards the rest.
     */
    public static boolean isAdAvailableTrackerSent = false;

    private static TellalinConfig tellalinConfig;
    private static boolean initialized;
    private static boolean initLock;
    private static boolean playLock;
    /**
     * Caching order is insertion order; cleanNetworks empties it before a new list is added.
     */
    private static final List<Network> networks = new ArrayList<Network>();
    /**
     * Keyed by network name; networks added without an adapter have no entry, and
     * getNetworkFromMap returns null for them.
     */
    private static final Map<String, AdNetwork> networkMap = new HashMap<String, AdNetwork>();
    /**
     * Holds the configs whose caching task is running; a config's presence is its lock.
     */
    private static final Set<AdConfig> cacheTaskLocks = new HashSet<AdConfig>();
    private static final Set<AdConfig> available = new HashSet<AdConfig>();
    private static final Map<AdConfig, Float> points = new HashMap<AdConfig, Float>();
    private static final Map<AdConfig, Network> currentNetworks = new HashMap<AdConfig, Network>();
    /**
     * One live pass per config, kept between calls so caching continues with the next network.
     */
    private static final Map<AdConfig, Iterator<Network>> cachingIterators = new HashMap<AdConfig, Iterator<Network>>();
    private static final Map<AdConfig, AdCampaign> adCampaigns = new HashMap<AdConfig, AdCampaign>();
    private static boolean gdprApplicable;
    /**
     * Consent counts as available until setDataAccessConsent says otherwise.
     */
    private static boolean gdprConsentAvailable = true;
    private static Map<String, String> callbackExtraParams = new HashMap<String, String>();

    public static synchronized boolean isTellalinInitialized() {
        return initialized;
    }

    /** Ends an init: sets its outcome and releases the init lock. */
    public static synchronized void setTellalinInitialized(boolean isInitialized) {
        initialized = isInitialized;
        initLock = false;
    }

    public static synchronized TellalinConfig getTellalinConfig() {
        return tellalinConfig;
    }

    public static synchronized void setTellalinConfig(TellalinConfig config) {
        tellalinConfig = config;
    }

    /**
     * Try-lock: only the first caller gets true until setTellalinInitialized clears the flag,
     * whatever the init's outcome.
     */
    public static synchronized boolean acquireTellalinInitLock() {
        if (initLock) return false;
        initLock = true;
        return true;
    }

    /**
     * Stays held until releaseTellalinPlayLock; there is no timeout.
     */
    public static synchronized boolean acquireTellalinPlayLock() {
        if (playLock) return false;
        playLock = true;
        return true;
    }

    public static synchronized void releaseTellalinPlayLock() {
        playLock = false;
    }

    /**
     * Set.add returns false when an equal config is already present. Two separate AdConfig objects
     * for "home", rewarded, share one lock, and the second acquire fails.
     */
    public static synchronized boolean acquireCacheTaskLock(AdConfig adConfig) {
        return cacheTaskLocks.add(adConfig);
    }

    public static synchronized void releaseCacheTaskLock(AdConfig adConfig) {
        cacheTaskLocks.remove(adConfig);
    }

    /**
     * Also drops every caching pass, so none keeps walking the old list. Availability, points,
     * current networks and campaigns are kept.
     */
    public static synchronized void cleanNetworks() {
        networks.clear();
        networkMap.clear();
        cachingIterators.clear();
    }

    /** Adds a network in caching order, with its adapter (null for the SDK's own campaigns). */
    public static synchronized void addNetwork(Network network, AdNetwork adapter) {
        networks.add(network);
        if (adapter != null) networkMap.put(network.getName(), adapter);
    }

    public static synchronized AdNetwork getNetworkFromMap(String networkName) {
        return networkMap.get(networkName);
    }

    /** With reset, a new pass over the networks that serve this config's ad type; else the pass under way. */
    public static synchronized Iterator<Network> getNetworkCachingIterator(boolean reset, AdConfig adConfig) {
        // Each pass iterates over a filtered copy, so a later addNetwork or cleanNetworks does not
        // disturb it. With networks A, B, C where B does not support the config, the pass yields A
        // then C.
        if (reset || !cachingIterators.containsKey(adConfig)) {
            List<Network> order = new ArrayList<Network>();
            for (Network network : networks) {
                if (network.isAdTypeSupported(adConfig)) order.add(network);
            }
            cachingIterators.put(adConfig, order.iterator());
        }
        // The iterator is advanced by the caller outside this lock.
        return cachingIterators.get(adConfig);
    }

    public static synchronized boolean isAdAvailable(AdConfig adConfig) {
        return available.contains(adConfig);
    }

    public static synchronized void setAvailability(AdConfig adConfig, boolean isAvailable) {
        if (isAvailable) available.add(adConfig);
        else available.remove(adConfig);
    }

    public static synchronized Network getCurrentNetwork(AdConfig adConfig) {
        return currentNetworks.get(adConfig);
    }

    public static synchronized void setCurrentNetwork(AdConfig adConfig, Network network) {
        currentNetworks.put(adConfig, network);
    }

    public static synchronized float getPoints(AdConfig adConfig) {
        Float value = points.get(adConfig);
        // A config never given points reads as 0.
        return value == null ? 0f : value;
    }

    public static synchronized void setPoints(AdConfig adConfig, float vc) {
        points.put(adConfig, vc);
    }

    public static synchronized AdCampaign getAdCampaign(AdConfig adConfig) {
        return adCampaigns.get(adConfig);
    }

    public static synchronized void setAdCampaign(AdConfig adConfig, AdCampaign adCampaign) {
        adCampaigns.put(adConfig, adCampaign);
    }

    public static synchronized void clearAdCampaign(AdConfig adConfig) {
        adCampaigns.remove(adConfig);
    }

    public static synchronized void setDataAccessConsent(boolean isGdprApplicable, boolean isGdprConsentAvailable) {
        gdprApplicable = isGdprApplicable;
        gdprConsentAvailable = isGdprConsentAvailable;
    }

    public static synchronized boolean isGdprApplicable() {
        return gdprApplicable;
    }

    public static synchronized boolean isGdprConsentAvailable() {
        return gdprConsentAvailable;
    }

    public static synchronized Map<String, String> getCallbackExtraParams() {
        // Returns the held map itself, not a copy; the setter likewise stores the caller's map.
        return callbackExtraParams;
    }

    public static synchronized void setCallbackExtraParams(Map<String, String> params) {
        callbackExtraParams = params;
    }
}
