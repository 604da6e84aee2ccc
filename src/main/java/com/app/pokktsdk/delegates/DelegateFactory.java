/*
 * Keeps two process-wide delegates. The game sets the ad delegate directly. The offerwall delegate
 * is built lazily by reflection from a class name in the app's manifest meta-data and then reused.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.app.pokktsdk.util.Logger;

/**
 * Holds the ad delegate that the game sets, and makes the offerwall delegate that the app names in its
 * manifest (meta-data "com.app.pokktsdk.OfferwallDelegate", a class name).
 */
public class DelegateFactory {

    /**
     * Plain statics, neither synchronized nor volatile.
     */
    private static AdCampaignDelegate adDelegate;
    private static OfferwallCampaignDelegate offerwallDelegate;

    public static AdCampaignDelegate getAdDelegate() {
        return adDelegate;
    }

    public static void setAdCampaignDelegate(AdCampaignDelegate delegate) {
        adDelegate = delegate;
    }

    public static OfferwallCampaignDelegate getOfferwallDelegate(Context context) {
        // Built once on first successful lookup; if the lookup fails, it stays null and the next
        // call tries again.
        if (offerwallDelegate == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the application declares no meta-data; a missing key also
                // yields null and so no delegate.
                String className = info.metaData == null ? null : info.metaData.getString("com.app.pokktsdk.OfferwallDelegate");
                if (className != null)
                    offerwallDelegate = (OfferwallCampaignDelegate) Class.forName(className).newInstance();
            } catch (Exception e) {
                Logger.printStackTrace("Could not make the offerwall delegate", e);
            }
        }
        return offerwallDelegate;
    }
}
