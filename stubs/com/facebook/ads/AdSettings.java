// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the devices registered as test
// devices.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {

    private static final List<String> testDevices = new ArrayList<String>();

    /**
     * Recorded only, so no test ads result here.
     */
    public static void addTestDevices(List<String> deviceIds) {
        testDevices.addAll(deviceIds);
    }
}
