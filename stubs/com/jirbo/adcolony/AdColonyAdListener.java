// Stand-in for the AdColony 2.x SDK (an ad service, not rebuilt): told when an ad starts and when its attempt has finished.
package com.jirbo.adcolony;

public interface AdColonyAdListener {

    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
