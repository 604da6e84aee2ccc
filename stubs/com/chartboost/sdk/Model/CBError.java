// Stand-in for the Chartboost SDK (an ad service, not rebuilt): why an ad failed to load.
package com.chartboost.sdk.Model;

public class CBError {

    /**
     * Only two of Chartboost's impression errors exist in this stub.
     */
    public enum CBImpressionError {
        SESSION_NOT_STARTED, NO_AD_FOUND
    }
}
