/*
 * Turns text into a hex MD5 digest for code in the zapr SDK.
 */
package com.zalteza.zapr.basesdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    /**
     * @return the MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String generateMD5Hash(String text) throws NoSuchAlgorithmException {
        StringBuilder hash = new StringBuilder();
        // A null text throws NullPointerException at getBytes; the checked exception comes only
        // from a runtime that has no MD5.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            hash.append(String.format("%02x", b));
        return hash.toString();
    }
}
