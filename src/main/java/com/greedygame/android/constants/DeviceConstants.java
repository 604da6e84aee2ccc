/*
 * Gathers device, network, location and identifier details into one string map held by a lazily
 * built singleton. Construction calls the data getters once, so the map is filled up front. Most
 * getters check the map first and only query Android services, shared preferences or reflection on
 * a miss, while a few recompute and overwrite their entry on every call. The advertising ID is the
 * one value fetched off the calling thread: a worker stores it in preferences and the map later,
 * locking the same instance monitor the synchronized getters use. getValue exposes the map by its
 * short keys.
 */
package com.greedygame.android.constants;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.helper.AdvertisingIdClient;
import com.greedygame.android.helper.PermissionManager;
import com.greedygame.android.helper.SharedPrefHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.utilities.DisplayUtils;
import com.greedygame.android.utilities.StringUtils;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/*
 * Obtains and stores FingerPrint related Constants
 */
public class DeviceConstants
{
    /**
     * Single shared instance, created on the first getInstance call and never reset.
     */
    private static DeviceConstants mInstance = null;

    /**
     * Cache and export table keyed by short codes such as ai, advid, ll and ct; it is only read
     * and written while holding this instance's monitor, including by the advertising ID worker.
     */
    private final HashMap<String, String> deviceMap;
    private Context gameContext;
    /**
     * Last fix taken by setLocationHelper; once non-null it is reused by getLocation and
     * getLocationAccuracy and never refreshed.
     */
    private Location location;
    private final SharedPrefHelper prefHelper;
    /**
     * Advertising ID as last read from preferences or set by the worker thread; null until one of
     * them supplies it.
     */
    private String mAdvId;

    /**
     * Call order matters where getters depend on each other: getAI5 runs before getAndroidID and
     * getUUID and fills their keys itself, and getLocation runs before getLocationAccuracy so the
     * latter reuses the fix. Because getAdvId may start a worker, advid can appear in the map
     * after construction returns.
     */
    private DeviceConstants()
    {
        deviceMap = new HashMap<String, String>();
        gameContext = GreedyGameAgent.getAppContext();
        prefHelper = SharedPrefHelper.getSharedPrefHelper();

        getCarrierName();
        getAdvId();
        getMCCMNC();
        getAI5();
        getDeviceID();
        getAndroidID();
        getUUID();
        getDeviceModel();
        getDeviceOS();
        getLocation();
        getScreenDensity();
        getLocationAccuracy();
        getDeviceIPv4();
        getConnectionType();
        isOnRoaming();
        getConnectionName();
        getDeviceResolution();
    }

    /**
     * Fetches the advertising ID on a new thread so the caller is not blocked by the lookup; on
     * any exception it logs and stores nothing, so the next getAdvId call that finds no preference
     * starts another attempt.
     */
    private void getAdvIdHelper()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // With no app context available the thread ends without trying.
                if (GreedyGameAgent.getAppContext() != null)
                {
                    Logger.getLogger().i("[3.2.1] Finding Advertiser ID : ");

                    AdvertisingIdClient.AdInfo adInfo;
                    try
                    {
                        adInfo =
                                AdvertisingIdClient
                                        .getAdvertisingIdInfo(GreedyGameAgent.getAppContext());
                    } catch (Exception e)
                    {
                        Logger.getLogger().e("[3.2.2]Failed to fetch AdvrID", e);
                        return;
                    }

                    final String id = adInfo.getId();
                    // The ID is written to preferences first, so later instances read it from
                    // adv_id without starting a thread.
                    SharedPrefHelper sh = SharedPrefHelper.getSharedPrefHelper();
                    sh.add("adv_id", id);
                    // Locks the outer instance, the same monitor the synchronized getters hold, so
                    // the map and mAdvId are not changed under a running getter.
                    synchronized (DeviceConstants.this)
                    {
                        deviceMap.put("advid", id);
                        mAdvId = id;
                    }
                    Logger.getLogger().d("[3.2.3] Advertiser ID : " + id + " storage : " +
                            sh.getPrefs("adv_id", ""));
                }
            }
        }).start();
    }

    private ConnectivityManager getConnectivityManager()
    {
        return (ConnectivityManager) gameContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Synchronized on the class, so concurrent first callers cannot build two instances; all the
     * constructor's lookups run while this lock is held, and the first caller pays for them.
     */
    public static synchronized DeviceConstants getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new DeviceConstants();
        }
        return mInstance;
    }

    private TelephonyManager getTelephonyManager()
    {
        return (TelephonyManager) gameContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Tries providers in a fixed order, network, then GPS, then passive, stopping at the first
     * cached last-known fix, and each fix found also writes ll as latitude,longitude and lla as
     * accuracy. The network provider needs only hasLocationPerms, while GPS and passive also need
     * fine location. No new fix is requested, so location stays null when no provider holds one.
     */
    private void setLocationHelper()
    {
        try
        {
            if (PermissionManager.getInstance().hasLocationPerms())
            {

                LocationManager location_service =
                        (LocationManager) gameContext.getSystemService(Context.LOCATION_SERVICE);

                if (location_service.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                {

                    this.location =
                            location_service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (this.location != null)
                    {
                        deviceMap.put("ll",
                                this.location.getLatitude() + "," + this.location.getLongitude());
                        deviceMap.put("lla", String.valueOf(this.location.getAccuracy()));
                    }
                }
                // Reached with location still null when the network provider is disabled or had no
                // cached fix.
                if (this.location == null
                        && PermissionManager.getInstance().has(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        && location_service.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    this.location =
                            location_service.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (this.location != null)
                    {
                        deviceMap.put("ll",
                                this.location.getLatitude() + "," + this.location.getLongitude());
                        deviceMap.put("lla", String.valueOf(this.location.getAccuracy()));
                    }
                }

                if (this.location == null
                        && PermissionManager.getInstance().has(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        && location_service.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
                {
                    this.location =
                            location_service.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (this.location != null)
                    {
                        deviceMap.put("ll",
                                this.location.getLatitude() + "," + this.location.getLongitude());
                        deviceMap.put("lla", String.valueOf(this.location.getAccuracy()));
                    }
                }
            }
        } catch (SecurityException se)
        {
            // Permission failures from the provider calls are logged rather than thrown, leaving
            // location null or as already set.
            Logger.getLogger().e(
                    "[3.2.4] Security Exception in figuring out location. Permission issue?", se);
        } catch (Exception e2)
        {
            Logger.getLogger().e("[3.2.4] Exception In Location", e2);
        }

    }

    /**
     * Hashes the Android ID with MD5, or the UUID when the Android ID is null or empty, and caches
     * the hash under ai5; calling it also fills ai and possibly uuid as side effects. The null
     * branch leaves ai5 unset, so a later call tries again.
     */
    public synchronized String getAI5()
    {
        if (deviceMap.containsKey("ai5"))
        {
            return deviceMap.get("ai5");
        }
        String aid = getAndroidID();
        if (StringUtils.isNullOrEmpty(aid))
        {
            aid = getUUID();
        }
        if (!StringUtils.isNullOrEmpty(aid))
        {
            aid = StringUtils.getMd5Hash(aid);
            deviceMap.put("ai5", aid);
            return aid;
        } else
        {
            return null;
        }
    }

    /**
     * Returns the cached or stored ID at once; when neither exists it starts the worker and
     * returns null, since the worker cannot write mAdvId until this synchronized method exits, so
     * a later call or getValue("advid") sees the result.
     */
    public synchronized String getAdvId()
    {
        if (deviceMap.containsKey("advid"))
        {
            return deviceMap.get("advid");
        } else
        {
            mAdvId = prefHelper.getPrefs("adv_id", null);
            if (mAdvId == null)
            {
                getAdvIdHelper();
            } else
            {
                deviceMap.put("advid", mAdvId);
            }
        }
        return mAdvId;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID once; the result is cached even when null, because
     * containsKey then matches and later calls return the stored null without asking again.
     */
    public synchronized String getAndroidID()
    {
        if (deviceMap.containsKey("ai"))
        {
            return deviceMap.get("ai");
        } else
        {
            String aid =
                    Settings.Secure.getString(gameContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            deviceMap.put("ai", aid);

            return aid;
        }
    }

    /**
     * Cached after the first read, so a later change of operator is not seen; an empty name is
     * cached as well.
     */
    public synchronized String getCarrierName()
    {
        if (deviceMap.containsKey("carrier"))
        {
            return deviceMap.get("carrier");
        } else
        {
            TelephonyManager manager = getTelephonyManager();
            String carrierName = manager.getNetworkOperatorName();
            deviceMap.put("carrier", carrierName);
            return carrierName;
        }
    }

    /**
     * Not cached: each call reads the current active network and overwrites netn, storing null
     * when either permission is missing or the active network is not WiFi.
     */
    public synchronized String getConnectionName()
    {
        String ssid = null;
        if (PermissionManager.getInstance().has(Manifest.permission.ACCESS_NETWORK_STATE))
        {

            ConnectivityManager connManager = getConnectivityManager();
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            boolean isWiFi =
                    activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

            // The SSID is only read while a WiFi connection is active
            if (PermissionManager.getInstance().has(Manifest.permission.ACCESS_WIFI_STATE))
            {
                NetworkInfo wifiNetwork = connManager.getActiveNetworkInfo();
                if (wifiNetwork != null
                        && wifiNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    WifiManager wf =
                            (WifiManager) gameContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wfi = wf.getConnectionInfo();
                    if (wfi != null)
                    {
                        ssid = wfi.getSSID();
                    }
                }
            }
        }
        deviceMap.put("netn", ssid);
        return ssid;

    }

    /**
     * Overwrites ct on each call with MOBILE or WiFi for those types, the telephony network type
     * code as text for any other active type, or null without ACCESS_NETWORK_STATE or an active
     * network.
     */
    public synchronized String getConnectionType()
    {
        String connTypeName = null;
        TelephonyManager tm = getTelephonyManager();
        if (PermissionManager.getInstance().has(Manifest.permission.ACCESS_NETWORK_STATE))
        {
            ConnectivityManager connectivityManager = getConnectivityManager();
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null)
            {
                int connTypeCode = connectivityManager.getActiveNetworkInfo().getType();
                switch (connTypeCode)
                {
                    case ConnectivityManager.TYPE_MOBILE:
                        connTypeName = "MOBILE";
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        connTypeName = "WiFi";
                        break;
                    default:
                        connTypeName = tm.getNetworkType() + "";
                        break;
                }
            }
        }
        deviceMap.put("ct", connTypeName);

        return tm.getNetworkType() + "";
    }

    public Context getContext()
    {
        return gameContext;
    }

    /**
     * Needs READ_PHONE_STATE; without it nothing is stored, so each later call checks the
     * permission again, while a value read with it, even null, is cached for good.
     */
    public synchronized String getDeviceID()
    {
        String deviceId = null;
        if (deviceMap.containsKey("deviceid"))
        {
            return deviceMap.get("deviceid");
        } else if (PermissionManager.getInstance().has(Manifest.permission.READ_PHONE_STATE))
        {
            TelephonyManager telManager = getTelephonyManager();
            if (telManager != null)
            {
                deviceId = telManager.getDeviceId();
                deviceMap.put("deviceid", deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Caches the first enumeration result under ipv4, including null when no non-loopback address
     * exists; if listing interfaces throws, the error is logged and null is returned without
     * caching, so the next call retries.
     */
    public synchronized String getDeviceIPv4()
    {
        if (deviceMap.containsKey("ipv4"))
        {
            return deviceMap.get("ipv4");
        }
        List<NetworkInterface> interfaces = null;
        try
        {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (Exception e)
        {
            Logger.getLogger().e("[3.2.5] IPAddress Check Failed", e);
        }
        if (interfaces == null)
        {
            return null;
        } else
        {
            String ipv4 = null;
            for (NetworkInterface intf : interfaces)
            {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs)
                {
                    if (!addr.isLoopbackAddress())
                    {
                        if (addr instanceof Inet4Address)
                        {
                            ipv4 = addr.getHostAddress().toUpperCase();
                        }
                    }
                    if (!addr.isLoopbackAddress())
                    {
                        ipv4 = addr.getHostAddress().toUpperCase();
                        // strip the scope suffix of IPv6 addresses
                        int delim = ipv4.indexOf('%');
                        // For a scoped address such as fe80::1%wlan0, upper-casing gives
                        // FE80::1%WLAN0 and the cut keeps FE80::1; an address without '%' is kept
                        // whole.
                        if (delim >= 0)
                        {
                            ipv4 = ipv4.substring(0, delim);
                        }
                    }
                }
            }
            deviceMap.put("ipv4", ipv4);
            return ipv4;
        }

    }

    /**
     * Joins the manufacturer, passed through StringUtils.capitalize, and the model with one space;
     * cached for the process since Build values do not change at runtime.
     */
    public synchronized String getDeviceModel()
    {
        if (deviceMap.containsKey("model"))
        {
            return deviceMap.get("model");
        } else
        {
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            String dev_model = StringUtils.capitalize(manufacturer) + " " + model;
            deviceMap.put("model", dev_model);
            return dev_model;
        }
    }

    /*
     * returns the Android OS and SDK Version
     */
    public synchronized String getDeviceOS()
    {
        // Cached under os after the first build, as the release and SDK level are fixed for the
        // process.
        if (deviceMap.containsKey("os"))
        {
            return deviceMap.get("os");
        } else
        {
            StringBuilder builder = new StringBuilder();
            builder.append("android : ").append(Build.VERSION.RELEASE);

            // Scans every public constant of Build.VERSION_CODES for the ones equal to SDK_INT;
            // for example, release 7.0 with SDK_INT 24 gives "android : 7.0 : N : sdk=24". Each
            // matching field appends its own segment, so constants sharing a value all appear.
            Field[] fields = Build.VERSION_CODES.class.getFields();
            for (Field field : fields)
            {
                String fieldName = field.getName();
                int fieldValue = -1;

                try
                {
                    // The fields are static, so the Object argument is ignored; on an exception
                    // fieldValue stays -1, which never equals SDK_INT, and the field is skipped.
                    fieldValue = field.getInt(new Object());
                } catch (IllegalArgumentException e)
                {
                    Logger.getLogger().e("[3.2.0] DeviceOs calculation IllegalArgExc", e);
                } catch (IllegalAccessException e)
                {
                    Logger.getLogger().e("[3.2.0] DeviceOs calculation IllegalAccessExc", e);
                    e.printStackTrace();
                } catch (NullPointerException e)
                {
                    Logger.getLogger().e("[3.2.0] DeviceOs calculation NullPointerExc", e);
                    e.printStackTrace();
                }

                if (fieldValue == Build.VERSION.SDK_INT)
                {
                    builder.append(" : ").append(fieldName).append(" : ");
                    builder.append("sdk=").append(fieldValue);
                }
            }
            deviceMap.put("os", builder.toString());
            return builder.toString();
        }
    }

    /**
     * Not cached: reads the DisplayUtils fields as they are at call time and overwrites screen,
     * formatted width,height, for example 1080,1920.
     */
    public synchronized String getDeviceResolution()
    {
        deviceMap.put("screen",
                DisplayUtils.screenWidth + "," + DisplayUtils.screenHeight);
        return DisplayUtils.screenWidth + "," + DisplayUtils.screenHeight;
    }

    /**
     * Checks no permission itself; setLocationHelper does, and it is only called while no fix is
     * held, so after one success every call returns the same coordinates in the same
     * latitude,longitude form as ll.
     */
    public synchronized String getLocation()
    {
        String locationString = null;

        if (this.location == null)
        {
            setLocationHelper();
        }

        if (this.location != null)
        {
            double longitude = this.location.getLongitude();
            locationString = this.location.getLatitude() + "," + longitude;
        }

        return locationString;
    }

    /**
     * Accuracy is the radius in meters reported by Location, as Float text such as 20.0; unlike
     * getLocation, this returns null without location permission even when a fix is already held.
     */
    public synchronized String getLocationAccuracy()
    {
        String locationAccuracy = null;

        if (PermissionManager.getInstance().hasLocationPerms())
        {
            if (this.location == null)
            {
                setLocationHelper();
            }

            if (this.location != null)
            {
                locationAccuracy = Float.toString(this.location.getAccuracy());
            }
        }
        return locationAccuracy;
    }

    public synchronized String getMCCMNC()
    {

        if (deviceMap.containsKey("mcc"))
        {
            deviceMap.get("mcc");
        }
        TelephonyManager manager = getTelephonyManager();
        // The network operator is the MCC followed by the MNC as one digit string.
        String mccMNC = manager.getNetworkOperator();
        deviceMap.put("mcc", mccMNC);
        return mccMNC;
    }

    /**
     * Captures DisplayUtils.screenDensity once as Float text, so 2.0 becomes "2.0"; later changes
     * to that field are not reflected.
     */
    public synchronized String getScreenDensity()
    {
        if (deviceMap.containsKey("d"))
        {
            return deviceMap.get("d");
        } else
        {
            String density = Float.toString(DisplayUtils.screenDensity);
            deviceMap.put("d", density);
            return density;
        }
    }

    /**
     * Returns a random UUID that persists across runs through the uuid_id preference; a missing or
     * empty stored value is replaced by a new one, which is saved before being cached under uuid.
     */
    public synchronized String getUUID()
    {
        String uuid = null;

        if (deviceMap.containsKey("uuid"))
        {
            return deviceMap.get("uuid");
        } else
        {
            uuid = prefHelper.getPrefs("uuid_id", null);


            if (TextUtils.isEmpty(uuid))
            {
                uuid = UUID.randomUUID().toString();
                prefHelper.add("uuid_id", uuid);
            }
            deviceMap.put("uuid", uuid);
        }


        return uuid;
    }

    /**
     * Raw map lookup by short key; returns null for keys never filled, such as advid before the
     * worker finishes or ll when no fix was found.
     */
    public synchronized String getValue(String key)
    {
        return (this.deviceMap.get(key));
    }

    /**
     * Writes cr as R only while roaming and returns null otherwise without touching the map, so an
     * R stored earlier stays.
     */
    public synchronized String isOnRoaming()
    {
        TelephonyManager tManager =
                (TelephonyManager) gameContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (tManager.isNetworkRoaming())
        {
            deviceMap.put("cr", "R");
            return "R";
        } else
        {
            return null;
        }

    }


}
