/*
 * Reads device facts for the SDK's registration request. updateLocationInfo caches the last
 * network-provided location in static fields, which registerUser reads later. getNetworkClass
 * reports the active connection each time it is called.
 */
package com.app.pokktsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What the SDK tells the server about the device: its last known location and its connection.
 */
public class AndroidDeviceInfo {

    /**
     * Both fields are package-private statics that registerUser reads directly. They stay 0.0
     * until a location is found, and they keep the last values found if a later lookup returns
     * null.
     */
    static double latitude;
    static double longitude;

    /** Takes the last known location when the app holds a location permission. */
    public static void updateLocationInfo(Context context) {
        // Only the coarse permission is checked. Without it the fields keep their earlier values.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.d("No location permission; location is not sent");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is asked. Its last fix can be null on a device that has none,
        // and then nothing changes.
        Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkClass(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network and one that is not connected both count as "none".
        if (info == null || !info.isConnected()) return "none";
        // Every connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
