// Stand-in for the dorvero ad SDK (the ad service is not rebuilt): the wallet of virtual currency that rewards are
// credited to.
package com.dorvero.android.ads.reward;

public class WalletElement {

    private long virtualCurrency;

    public void awardVirtualCurrency(long amount) {
        virtualCurrency += amount;
    }

    public long getVirtualCurrency() {
        return virtualCurrency;
    }
}
