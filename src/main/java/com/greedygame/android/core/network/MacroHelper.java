/*
 * Scans the URL once and rebuilds it in a buffer, swapping each match for the URI-encoded request
 * value and copying the text between and after matches unchanged.
 */
package com.greedygame.android.core.network;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the macros of a URL, written {name}, with the request value of that name.
 */
public class MacroHelper {

    private static final Pattern MACRO = Pattern.compile("\\{([a-zA-Z0-9_ ]+)\\}");

    public static String applyMacros(String url) {
        Matcher matcher = MACRO.matcher(url);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps a $ or backslash in the value literal rather than reading it
            // as a group reference.
            matcher.appendReplacement(filled, Matcher.quoteReplacement(Uri.encode(NetworkUtilities.getParams(matcher.group(1)))));
        }
        matcher.appendTail(filled);
        return filled.toString();
    }
}
