/*
 * Detects at run time whether Google Play services is installed and whether the AdMob or Facebook
 * ad classes are linked into the app, using a package lookup and reflection.
 */
package com.greedygame.android.core.helper.play;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the optional ad SDKs and Google Play services are there at run time.
 */
public class PlayHelper {

    public static boolean isPlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            // An installed Play services package still gives false unless the AdMob classes are in
            // the app.
            return isAdMobServicesAvailable();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAdMobServicesAvailable() {
        return isClassPresent("com.google.android.gms.ads.MobileAds");
    }

    public static boolean isFacebookServicesAvailable() {
        return isClassPresent("com.facebook.ads.NativeAd");
    }

    private static boolean isClassPresent(String className) {
        try {
            // Succeeds only when the class is on the app's class path; Class.forName also
            // initialises it.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
