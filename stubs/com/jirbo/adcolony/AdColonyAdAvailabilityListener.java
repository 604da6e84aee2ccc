// Stand-in for the AdColony 2.x SDK (an ad service, not rebuilt): told when a zone's ad availability changes.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
