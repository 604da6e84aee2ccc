// Stand-in for the Fyber SDK (an ad service, not rebuilt): the kinds of ad.
package com.fyber.ads;

public enum AdFormat {
    /**
     * Fyber's offer wall and banner formats are absent here.
     */
    REWARDED_VIDEO, INTERSTITIAL
}
