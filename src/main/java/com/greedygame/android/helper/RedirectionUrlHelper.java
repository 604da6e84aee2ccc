/*
 * Opens a URI by starting an activity from the application context, choosing the route by the URI
 * scheme in redirect. fb, twitter and whatsapp go to helpers that target those apps, while market
 * and any other scheme get a plain ACTION_VIEW intent. Every intent carries
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a non-activity
 * context.
 */
package com.greedygame.android.helper;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.logger.Logger;

public class RedirectionUrlHelper {

    /**
     * Function to open facebook for appropriate URIs
     *
     * @param url facebook URIs
     */
    private static void openFacebookIntent(String url) {
        PackageManager pm = GreedyGameAgent.getAppContext().getPackageManager();
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent. In that
            // case, and when the app is disabled, the intent falls back to the URL in the href
            // query parameter, opened by whatever app handles it.
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                facebookIntent.setData(uri);
                facebookIntent.setPackage("com.facebook.katana");
            } else {
                facebookIntent.setData(Uri.parse(uri.getQueryParameter("href")));
                Logger.getLogger().i("Facebook not installed");
            }
        } catch (NameNotFoundException nfe) {
            facebookIntent.setData(Uri.parse(uri.getQueryParameter("href")));
            Logger.getLogger().i("Facebook not installed");
        }

        facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GreedyGameAgent.getAppContext().startActivity(facebookIntent);
    }

    /**
     * Function to open twitter for appropriate URIs
     *
     * @param uriString Twitter URIs
     */
    private static void openTwitterIntent(String uriString) {
        PackageManager pm = GreedyGameAgent.getAppContext().getPackageManager();
        try {
            // getPackageInfo serves only as a presence check and throws when the app is absent.
            // The catch of Exception also covers a failed startActivity, which is logged as not
            // installed too.
            pm.getPackageInfo("com.twitter.android", 0);
            Intent twitter = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            twitter.setPackage("com.twitter.android");
            twitter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GreedyGameAgent.getAppContext().startActivity(twitter);
        } catch (Exception e) {
            Logger.getLogger().e("Twitter not installed", e);
        }
    }

    /**
     * @param uriString whatsapp URIs
     */
    private static void openWhatsappIntent(String uriString) {
        // Without a send_text part there is no message to share, so nothing is started.
        if (!uriString.contains("send_text")) {
            Logger.getLogger().d("Engagement whatsapp message not available");
            return;
        }
        PackageManager pm = GreedyGameAgent.getAppContext().getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            int length = "send_text".length();
            String message = uriString.substring(uriString.indexOf("send_text") + length + 1, uriString.length());

            Intent whatsapp = new Intent(Intent.ACTION_SEND);
            whatsapp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            whatsapp.setType("text/plain");
            whatsapp.setPackage("com.whatsapp");
            whatsapp.putExtra(Intent.EXTRA_TEXT, message);
            whatsapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GreedyGameAgent.getAppContext().startActivity(whatsapp);
        } catch (NameNotFoundException e) {
            Logger.getLogger().e("Whatsapp not installed", e);
        }
    }

    /**
     * Function to open the given URI in a matching app or the default handler
     *
     * @param uriString URI to open
     */
    public static void redirect(String uriString) {
        Uri uri = Uri.parse(uriString);
        // Schemes are compared case-sensitively. A URI without a scheme yields null here and falls
        // through to the final ACTION_VIEW branch.
        if ("fb".equals(uri.getScheme())) {
            openFacebookIntent(uriString);
        } else if ("twitter".equals(uri.getScheme())) {
            openTwitterIntent(uriString);
        } else if ("whatsapp".equals(uri.getScheme())) {
            openWhatsappIntent(uriString);
        } else if ("market".equals(uri.getScheme())) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GreedyGameAgent.getAppContext().startActivity(marketIntent);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GreedyGameAgent.getAppContext().startActivity(browserIntent);
        }
    }
}
