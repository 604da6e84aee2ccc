/*
 * Checks whether the running app or its caller holds Android permissions, using one shared
 * instance whose context is set by with.
 */
package com.greedygame.android.commons;

import android.content.Context;
import android.content.pm.PackageManager;

import com.greedygame.android.commons.utilities.Logger;

public class PermissionHelper
{
    private Context mContext;
    private static final String TAG = "PermissionHelper";

    private static PermissionHelper mInstance;

    /**
     * Returns null for a null context. Otherwise it reuses the single instance and replaces its
     * context, so every caller shares the context passed most recently.
     */
    public static PermissionHelper with(Context context)
    {
        if(context == null)
        {
            return null;
        }
        else
        {
            if(mInstance == null)
            {
                mInstance = new PermissionHelper();
            }
            mInstance.mContext = context;
            return mInstance;
        }
    }

    private PermissionHelper()
    {

    }

    /**
     * Any exception or error from the check is logged and treated as not granted, so false means
     * either denied or the check failed.
     */
    public boolean has(String permission)
    {
        boolean returnVal = false;
        try
        {
            int perm = mContext.checkCallingOrSelfPermission(permission);
            if(perm == PackageManager.PERMISSION_GRANTED)
            {
                returnVal = true;
            }
        }
        catch (Exception | Error e)
        {
            Logger.d(TAG, "PackageManager check permission crashed", e);
        }
        return returnVal;
    }

    public boolean hasLocationPerms()
    {
        // True when either coarse or fine location is granted.
        return has(android.Manifest.permission.ACCESS_COARSE_LOCATION) || has(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
