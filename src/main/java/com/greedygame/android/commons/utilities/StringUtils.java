/*
 * Hashes a string to hex MD5 and names an object's class.
 */
package com.greedygame.android.commons.utilities;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    public static String getMd5Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            // Signum 1 keeps the number non-negative, and %032x pads the leading zeros BigInteger
            // drops, so a hash is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * @return the simple name of the object's class, the last part of its full name
     */
    public static String getLastPackageName(Object object) {
        return object.getClass().getSimpleName();
    }
}
