// Stand-in for the expansion downloader library's client interface (the library is not served here): the
// screen that shows a download gets its state changes through it.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    int STATE_FETCHING_URL = 3;
    int STATE_FAILED_UNLICENSED = 15;

    void onDownloadStateChanged(int newState);
}
