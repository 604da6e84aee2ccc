package com.greedygame.android.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.greedygame.android.agent.GreedyGameAgent;

import java.util.ArrayList;

/**
 * Answers runtime permission checks against the agent's application context.
 */
public class PermissionManager {
    private static PermissionManager permissionManager;
    private ArrayList<String> permissionList;

    /**
     * Private constructor of PermissionManager
     */
    private PermissionManager() {
        // Only these two are reported by unavailablePermissions. ACCESS_FINE_LOCATION is never
        // listed as missing.
        permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Created lazily on first call.
     */
    public static PermissionManager getInstance() {
        if (permissionManager == null) {
            permissionManager = new PermissionManager();
        }
        return permissionManager;
    }

    /**
     * Checks whether the permission provided in parameter is available or not
     *
     * @param permissionString A permission
     * @return <b>true</b> if the permission is available or <b>false</b> if not
     */
    public boolean has(String permissionString) {
        Context context = GreedyGameAgent.getAppContext();
        // A null context, meaning the agent has no app context yet, counts as not granted.
        return context != null && context.checkCallingOrSelfPermission(permissionString) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This function checks whether, users has location perms or not. If user does not have perm for ACCESS_COARSE_LOCATION
     * it would check for ACCESS_FINE_LOCATION. If it does not have either of two permission, then it returns false.
     *
     * @return <b>true</b> if the user has location permission, else <b>false</b>
     */
    public boolean hasLocationPerms() {
        // Either location permission is enough.
        return has(Manifest.permission.ACCESS_COARSE_LOCATION) || has(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Function to check the permission is available or not
     *
     * @return List of unavailable permission
     */
    public ArrayList<String> unavailablePermissions() {
        // Returns a new list each call; an empty list means every listed permission is granted.
        ArrayList<String> unavailablePermissions = new ArrayList<>();
        for (String permission : permissionList) {
            if (!has(permission)) {
                unavailablePermissions.add(permission);
            }
        }
        return unavailablePermissions;
    }
}
