/*
 * Builds the HTTP request for the ZAPR Data APIs by adding headers on top of GenericHttpRequest.
 * generateAuthId hashes the advertising ID's first and last five characters, the package name and
 * a UTC time string derived from the request timestamp. setAuthHeaders stores that hash next to
 * the raw package name, timestamp, advertising ID and device ID, so all of them come from one set
 * of inputs.
 */
package com.zalteza.zapr.basesdk.net;

import android.text.TextUtils;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The DataHttpRequest object is a special HTTP request object used for connecting to the ZAPR Data
 * HTTP APIs. It extends the GenericHttpRequest object and adds ZAPR Data API headers like
 * auth-id etc.
 *
 */
public class DataHttpRequest extends GenericHttpRequest {

    /**
     * Method to generate the AuthId required for the ZAPR Data APIs. It takes the Package
     * name, AdvertisementID and timestamp as inputs. Combinations of these parameters
     * form the seed for the MD5 algorithm which is used to generate the AuthId.
     *
     * @param packageName Package Name of the app.
     * @param advtId      Advertising ID of the device.
     * @param timestamp   Timestamp of the current request.
     * @return the generated AuthId, or an empty string on failure.
     */
    public static String generateAuthId(String packageName, String advtId, long timestamp) {
        String authId = "";
        try {
            String advt_id_prefix = "";
            String advt_id_suffix = "";
            // A null or empty advertising ID leaves both parts empty. An ID shorter than five
            // characters makes substring throw, so the catch below returns an empty auth id.
            if (!(TextUtils.isEmpty(advtId))) {
                advt_id_prefix = advtId.substring(0, 5);
                advt_id_suffix = advtId.substring(advtId.length() - 5, advtId.length());
            }

            Date currentDateTime = new Date(timestamp);
            // Seconds come first and year later, so timestamp 0 formats as "00:00:00:1970:01:01".
            // Fixing UTC keeps the string the same on every device time zone.
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("ss:mm:HH:yyyy:MM:dd", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String authText =
                    advt_id_prefix + advt_id_suffix + packageName + dateFormat.format(currentDateTime);
            // Any exception before this assignment leaves authId as the empty string.
            authId = Util.generateMD5Hash(authText);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return authId;
    }

    /**
     * Method to add data headers and generate the auth id and other ZAPR headers.
     *
     * @param packageName Package Name of the app.
     * @param advtId      Advertising ID of the device.
     * @param timestamp   Timestamp of the current request.
     * @param deviceId    ZAPR Device ID of the device.
     */
    public void setAuthHeaders(String packageName, String advtId, long timestamp, String deviceId) {
        getRequestHeaders().put("auth-id",
                DataHttpRequest.generateAuthId(packageName, advtId, timestamp));
        getRequestHeaders().put("package-name", packageName);
        // This header carries the same millisecond value that was hashed into auth-id above.
        getRequestHeaders().put("timestamp", timestamp + "");
        getRequestHeaders().put("advt-id", advtId);
        getRequestHeaders().put("device-id", deviceId);
    }

    public void setCountryCodeHeader(String isoCode) {
        // A null or empty code leaves the country-code header unset instead of sending an empty
        // value.
        if (!TextUtils.isEmpty(isoCode))
            getRequestHeaders().put("country-code", isoCode);
    }
}
