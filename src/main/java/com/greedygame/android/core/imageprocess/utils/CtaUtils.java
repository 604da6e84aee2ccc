/*
 * Picks an icon name for call-to-action text by splitting it on whitespace and returning the key
 * of the first group whose keyword list holds a lowercased word, or "defaulticon" when no word
 * matches.
 */
package com.greedygame.android.core.imageprocess.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CtaUtils {

    private static final String DEFAULT_ICON = "defaulticon";

    /**
     * Refilled on every call, but put replaces the same seven keys each time, so the map never
     * grows.
     */
    private static HashMap<String, String[]> mCtaTextMap = new HashMap<>();

    public static String getCtaIconDrawable(String cta) {
        mCtaTextMap.put("knowicon", new String[]{"learn", "read", "click", "started"});
        mCtaTextMap.put("learnicon", new String[]{"find", "discover", "check"});
        mCtaTextMap.put("downloadicon", new String[]{"download", "install", "app"});
        mCtaTextMap.put("playicon", new String[]{"watch", "video"});
        mCtaTextMap.put("buyicon", new String[]{"shop", "buy", "order"});
        mCtaTextMap.put("bookicon", new String[]{"book"});
        mCtaTextMap.put("signinicon", new String[]{"sign", "subscribe", "join", "register"});

        String[] text = cta.split("\\s+");
        // Words are compared whole, so "Buy!" does not match "buy". Each keyword sits in only one
        // list, so HashMap order cannot change the result; e.g. "Shop Now" returns "buyicon".
        for (String singleCta : text) {

            singleCta = singleCta.toLowerCase();

            for (Map.Entry<String, String[]> ctaEntry : mCtaTextMap.entrySet()) {
                if (Arrays.asList(ctaEntry.getValue()).contains(singleCta)) {
                    return ctaEntry.getKey();
                }
            }
        }

        return DEFAULT_ICON;
    }
}
