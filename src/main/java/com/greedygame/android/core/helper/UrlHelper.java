/*
 * Builds the SDK's endpoint URIs from a base that a stored preference can replace at run time, and
 * handles ad links. It tells whether a link leaves http and https, drops a fragment, and opens a
 * link in another app. The base is read from the shared SDKHelper on every call, so before that
 * helper is built the default is used.
 */
package com.greedygame.android.core.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.greedygame.android.core.network.RequestConstants;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The SDK's URLs. The API base is the "api_path" preference, {@link RequestConstants#API_BASE}
 * when it is not set.
 */
public class UrlHelper {

    public static final String API_PATH = "api_path";

    private static String getApiBase() {
        SDKHelper sdkHelper = SDKHelper.getInstance();
        // Read on every call, so a change to the preference applies to the next URI built.
        return sdkHelper == null ? RequestConstants.API_BASE : sdkHelper.getSharedPrefHelper().getPrefs(API_PATH, RequestConstants.API_BASE);
    }

    public static Uri getApiUri(RequestConstants.API api) throws MalformedURLException {
        // Base B and api A give "B/A"; passing through URL throws MalformedURLException when B has
        // no known protocol.
        return Uri.parse(new URL(getApiBase() + "/" + api).toString());
    }

    public static Uri getSignalUri(RequestConstants.SignalPath signalPath) throws MalformedURLException {
        return Uri.parse(new URL(getApiBase() + "/" + RequestConstants.API.SIGNALS + "/" + signalPath).toString());
    }

    /**
     * @return true for a link that opens outside the app, one that is not http or https
     */
    public static boolean isExternal(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    public static String getUrlWithoutFragment(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(), uri.getSchemeSpecificPart(), null).toString();
    }

    public static void redirect(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an activity; startActivity throws
        // ActivityNotFoundException when no app handles the link.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
