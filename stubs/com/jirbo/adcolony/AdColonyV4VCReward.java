// Stand-in for the AdColony 2.x SDK (an ad service, not rebuilt): the reward of a watched V4VC ad.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

    private final int amount;

    AdColonyV4VCReward(int amount) {
        this.amount = amount;
    }

    public boolean success() {
        // Always true in this stub.
        return true;
    }

    public int amount() {
        return amount;
    }
}
