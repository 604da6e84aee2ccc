// Stand-in for the Chartboost SDK (an ad service, not rebuilt): its logging, present as the SDK's mark.
package com.chartboost.sdk.Libraries;

public class CBLogging {
}
