// Stand-in for the AdColony 2.x SDK (an ad service, not rebuilt): told of the reward of a watched V4VC ad.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
