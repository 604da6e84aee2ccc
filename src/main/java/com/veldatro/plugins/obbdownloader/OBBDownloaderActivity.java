/*
 * Runs the expansion-file download on a modal screen. onCreate binds the views and starts the
 * downloader with this activity as its client. Each state the downloader then reports goes to
 * onDownloadStateChanged, which sets the status text and switches between the progress bar and the
 * failure buttons. Retry starts the same download again; Quit finishes the whole task's
 * activities.
 */
package com.veldatro.plugins.obbdownloader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.ExpansionDownloader;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.veldatro.plugins.R;

/**
 * The expansion-file download screen, started by {@link OBBHelper}: shows the downloader's state and, when
 * the download fails, offers Retry and Quit, which leaves the game.
 */
public class OBBDownloaderActivity extends Activity implements IDownloaderClient {

    private TextView statusText;
    private View progressBar;
    private View failedButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veldatro.plugins.util.R.layout.obb_downloader_dialog);
        // Keeps a tap outside the window from closing the screen before the download ends.
        setFinishOnTouchOutside(false);
        findViewById(com.veldatro.plugins.util.R.id.downloadView).setVisibility(View.VISIBLE);
        statusText = findViewById(com.veldatro.plugins.util.R.id.statusText);
        progressBar = findViewById(com.veldatro.plugins.util.R.id.progressBar);
        failedButtons = findViewById(com.veldatro.plugins.util.R.id.failedButtons);
        findViewById(com.veldatro.plugins.util.R.id.retryButton).setOnClickListener(v -> startDownload());
        // finishAffinity closes this activity and every one below it in the task, so the game
        // exits instead of resuming without its data.
        findViewById(com.veldatro.plugins.util.R.id.exitButton).setOnClickListener(v -> finishAffinity());
        startDownload();
    }

    private void startDownload() {
        // The activity is both context and client, so its state changes arrive in
        // onDownloadStateChanged.
        ExpansionDownloader.start(this, this);
    }

    @Override
    public void onBackPressed() {
        // The game cannot run without its data: only Quit leaves this screen.
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Only the unlicensed failure counts as failed here. Any other state keeps the progress
        // bar and hides Retry and Quit.
        boolean failed = newState == STATE_FAILED_UNLICENSED;
        statusText.setText(getStateText(newState));
        progressBar.setVisibility(failed ? View.GONE : View.VISIBLE);
        failedButtons.setVisibility(failed ? View.VISIBLE : View.GONE);
    }

    private static int getStateText(int state) {
        switch (state) {
            case STATE_FETCHING_URL:
                return R.string.state_fetching_url;
            case STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            // Any state not listed shows the unknown-state text.
            default:
                return R.string.state_unknown;
        }
    }
}
