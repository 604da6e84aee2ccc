/*
 * Callers get one of these two calls instead of a load result whenever no request is sent.
 */
package com.zalteza.zapr.basesdk;

/**
 * Told by an ad when a load is not made: the ad is already loaded, or requests are blocked for some seconds.
 */
public interface AdStatusListener {

    void adAlreadyLoaded();

    void adRequestBlocked(int seconds);
}
