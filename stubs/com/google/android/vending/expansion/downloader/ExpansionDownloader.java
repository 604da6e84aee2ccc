// Stand-in for the expansion downloader library's download service (the library and Play's expansion-file
// hosting are not to be had here). As the real one, it asks the licence server where the app's expansion
// files are before it downloads anything; the licence server's stand-in refuses every app, so each download
// ends in the unlicensed state.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;

public class ExpansionDownloader {

    public static void start(Context context, final IDownloaderClient client) {
        client.onDownloadStateChanged(IDownloaderClient.STATE_FETCHING_URL);
        new LicenseChecker(context).checkAccess(
                () -> client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED));
    }
}
