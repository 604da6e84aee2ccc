/*
 * Checks the expansion-file flow: whether a download is needed, the consent dialog shown before
 * the download screen, and the failure state of that screen. Each test builds a fresh
 * UnityPlayerActivity as the game and reads the activities it starts back from its shadow. Whether
 * consent was already asked is kept in the shared preference OBB_DOWNLOAD_CONSENT_ASKED, which
 * later calls honour unless true is passed as the second argument.
 */
package com.veldatro.plugins.obbdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.util.R;
import com.veldatro.plugins.utilities.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OBBHelperTest {

    private static Activity game() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
        // activities started since the previous one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void missingFileAsksConsentOnceThenStartsTheDownloadScreen() {
        Activity game = game();
        // A fresh environment has no expansion file, so a download is required.
        assertTrue(OBBHelper.isOBBDownloadRequired(game));
        OBBHelper.startOBBDownload(game, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.downloadConsentView).getVisibility());
        // The dialog width is 70% of the screen width, cut to an int; a 1080-pixel screen gives
        // 756.
        assertEquals((int) (Util.getScreenWidth(game) * 0.7), dialog.getWindow().getAttributes().width);
        dialog.findViewById(R.id.startButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(OBBDownloaderActivity.class.getName(), startedClass(game));

        OBBHelper.startOBBDownload(game, false);
        // Consent was already given, so an unforced call shows no new dialog and goes straight to
        // the download screen.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(OBBDownloaderActivity.class.getName(), startedClass(game));

        OBBHelper.startOBBDownload(game, true);
        Dialog forced = ShadowDialog.getLatestDialog();
        // Passing true shows a new dialog even after consent; quitting from it finishes the game
        // and starts nothing.
        assertNotSame(dialog, forced);
        forced.findViewById(R.id.quitButton).performClick();
        assertTrue(game.isFinishing());
        assertNull(startedClass(game));
    }

    @Test
    public void onlyAFileWithDataNeedsNoDownload() throws Exception {
        Activity game = game();
        int versionCode = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
        // Path of the main expansion file for the installed version code, built by the downloader
        // library's Helpers.
        File obb = new File(Helpers.generateSaveFileName(game, Helpers.getExpansionAPKFileName(game, true, versionCode)));
        obb.getParentFile().mkdirs();
        obb.createNewFile();
        // An empty file still counts as missing; one written byte is enough to make it count.
        assertTrue(OBBHelper.isOBBDownloadRequired(game));
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(1);
        }
        assertFalse(OBBHelper.isOBBDownloadRequired(game));
        OBBHelper.startOBBDownload(game, true);
        // With the file in place, even the forcing call shows no dialog and starts nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(startedClass(game));
    }

    @Test
    public void downloadScreenEndsUnlicensedAndOffersRetryAndQuit() {
        Activity game = game();
        // Marks consent as already asked, so the call below starts the download screen directly.
        Util.putIntInSharedPref(game, "OBB_DOWNLOAD_CONSENT_ASKED", 1);
        OBBHelper.startOBBDownload(game, false);
        Activity screen = Robolectric.buildActivity(OBBDownloaderActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        TextView status = screen.findViewById(R.id.statusText);
        View failedButtons = screen.findViewById(R.id.failedButtons);
        String unlicensed = screen.getString(com.veldatro.plugins.R.string.state_failed_unlicensed);
        // The screen opens in the unlicensed failed state, with the retry and exit buttons
        // visible.
        assertEquals(unlicensed, status.getText().toString());
        assertEquals(View.VISIBLE, failedButtons.getVisibility());

        screen.findViewById(R.id.retryButton).performClick();
        // Retry shows the fetching-url state and hides the buttons until the main looper runs,
        // after which the unlicensed failure comes back.
        assertEquals(screen.getString(com.veldatro.plugins.R.string.state_fetching_url), status.getText().toString());
        assertEquals(View.GONE, failedButtons.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unlicensed, status.getText().toString());

        screen.findViewById(R.id.exitButton).performClick();
        assertTrue(screen.isFinishing());
    }
}
