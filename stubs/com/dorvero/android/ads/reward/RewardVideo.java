// Stand-in for the dorvero ad SDK (the ad service is not rebuilt): a rewarded video placement, with the game's
// delegate and its wallet; the SDK hands it to the partner.
package com.dorvero.android.ads.reward;

public class RewardVideo {

    private final RewardVideoDelegate delegate;
    private final WalletElement wallet;

    public RewardVideo(RewardVideoDelegate delegate, WalletElement wallet) {
        this.delegate = delegate;
        this.wallet = wallet;
    }

    public RewardVideoDelegate getDelegate() {
        return delegate;
    }

    public WalletElement getWalletElement() {
        return wallet;
    }
}
