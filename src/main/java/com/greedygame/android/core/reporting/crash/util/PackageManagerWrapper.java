package com.greedygame.android.core.reporting.crash.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.greedygame.android.commons.utilities.Logger;

/**
 * Wrapper around the package manager to look up the PackageInfo of the current application.
 *
 */
@SuppressWarnings("WeakerAccess")
public final class PackageManagerWrapper {

    private static final String TAG = "PackageManagerWrapper";
    private final Context context;


    public PackageManagerWrapper(Context context) {
        this.context = context;
    }

    /**
     * Try to find the PackageInfo about the application.
     *
     * @return The {@link PackageInfo} for this application. Null if it
     * couldn't be found.
     */
    public PackageInfo getPackageInfo() {
        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        try {
            // Flag 0 asks for the base PackageInfo only; activities, permissions and signatures
            // are not filled in.
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "Failed to find PackageInfo for current App : " + context.getPackageName());
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

}
