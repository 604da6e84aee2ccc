// Stand-in for the MoPub SDK (an ad service, not rebuilt): the reward of a watched video.
package com.mopub.common;

public class MoPubReward {

    /** The reward a unit gets on the network's dashboard unless set otherwise. */
    public static final int DEFAULT_AMOUNT = 10;

    private final int amount;

    public MoPubReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
