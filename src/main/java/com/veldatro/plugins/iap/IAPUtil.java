/*
 * Routes the purchase plugin's debug messages to the shared plugins log at debug level.
 */
package com.veldatro.plugins.iap;

import com.veldatro.plugins.utilities.RGPluginsLog;

/**
 * Debug log of the in-app purchases plugin, written to the plugins' log.
 */
public class IAPUtil {

    public static void printLog(String message) {
        RGPluginsLog.d(message);
    }
}
