// Stand-in for the AdColony 2.x SDK (an ad service, not rebuilt): a rewarded (V4VC) ad of a zone, ready when the zone is
// active, rewarding REWARD_AMOUNT (the zone's reward on the network's dashboard). show plays it at once: started,
// rewarded, finished shown (not shown, no fill, when the zone is no longer active then), reported on the main thread.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

    public static final int REWARD_AMOUNT = 10;

    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return "active".equals(AdColony.statusForZone(zoneId));
    }

    public int getAvailableViews() {
        return isReady() ? 1 : 0;
    }

    public int getRewardAmount() {
        return REWARD_AMOUNT;
    }

    /**
     * No video plays here: whenever the zone is active, every V4VC listener gets the full reward
     * at once, where the real ad rewards a finished view.
     */
    public void show() {
        AdColony.main.post(new Runnable() {
            @Override
            public void run() {
                noFill = !isReady();
                if (!noFill) {
                    listener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                    for (AdColonyV4VCListener v4vc : AdColony.v4vcListeners) v4vc.onAdColonyV4VCReward(new AdColonyV4VCReward(REWARD_AMOUNT));
                    shown = true;
                }
                listener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
            }
        });
    }
}
