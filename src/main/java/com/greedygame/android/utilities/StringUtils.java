/*
 * Stateless static helpers over strings and the current time.
 */
package com.greedygame.android.utilities;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The lower-case hex MD5 of the UTF-8 bytes, 32 characters long.
     */
    public static String getMd5Hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive, and %032x keeps leading zeros: a digest starting
            // with byte 0 would otherwise print fewer than 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String capitalize(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        // "hello world" becomes "Hello world"; only the first char changes.
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    public static String getSimpleDate() {
        // Formatted in the device's default time zone; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static long getEpoch() {
        return System.currentTimeMillis() / 1000;
    }
}
