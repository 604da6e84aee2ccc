/*
 * Checks whether the main expansion file for the app's current version code is missing or empty
 * and, if so, either asks the user for download consent or opens OBBDownloaderActivity directly.
 * startOBBDownload is the entry point and stores its context in the static mainActivity field,
 * which the dialog, the dialog sizing and the activity launch all read. Consent is stored as an
 * int flag in shared preferences. Once the flag is set, later calls skip the dialog unless
 * forceDownload is true.
 */
package com.veldatro.plugins.obbdownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.vending.expansion.downloader.Helpers;
import com.veldatro.plugins.util.R;
import com.veldatro.plugins.utilities.Util;

import java.io.File;

public class OBBHelper {

    /**
     * Set only in startOBBDownload, so it is null until that method has run.
     */
    static Activity mainActivity;

    private static void askConsentForDownload() {
        Log.d("OBB", "askConstantForDownload");
        View view = mainActivity.getLayoutInflater().inflate(R.layout.obb_downloader_dialog, null);
        view.findViewById(R.id.downloadConsentView).setVisibility(View.VISIBLE);
        // Not cancelable, so the dialog can only be closed with the quit or start button.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.Theme_AppCompat_Dialog).setCancelable(false);
        AlertDialog downloaderDialog = builder.setView(view).create();
        view.findViewById(R.id.quitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloaderDialog.dismiss();
                mainActivity.finish();
            }
        });
        view.findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before the download starts, so a later non-forced call goes
                // straight to startDownload.
                setConsentAsked(v.getContext(), true);
                downloaderDialog.dismiss();
                startDownload();
            }
        });

        downloaderDialog.show();
        // A screen width of 1080 gives a dialog width of 756 pixels.
        setDialogProperties(downloaderDialog);
    }

    private static boolean doesFileExist(Context context, String fileName) {
        File destinationFile = new File(Helpers.generateSaveFileName(context, fileName));
        Log.d("OBBDownloader", "isOBbFileExist: " + destinationFile.exists() + ", Length: " + destinationFile.length());
        // A file that exists but has length 0 still counts as missing, so the download is
        // required.
        return destinationFile.exists() && destinationFile.length() > 0;
    }

    private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // If the lookup fails, versionCode stays 0 and the expected file name is built from
            // version 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static boolean isConsentAsked(Context context) {
        boolean isAsked = Util.getIntFromSharedPref(context, "OBB_DOWNLOAD_CONSENT_ASKED") == 1;
        Log.d("OBBDownloader", "isConsentAsked: " + isAsked);
        return isAsked;
    }

    public static boolean isOBBDownloadRequired(Context context) {
        // The true argument asks for the main expansion file rather than the patch file.
        String fileName = Helpers.getExpansionAPKFileName(context, true, getVersionCode(context));
        Log.d("OBBDownloader", "fileName: " + fileName);
        return !doesFileExist(context, fileName);
    }

    private static void setConsentAsked(Context context, boolean isAsked) {
        Util.putIntInSharedPref(context, "OBB_DOWNLOAD_CONSENT_ASKED", isAsked ? 1 : 0);
    }

    private static void setDialogProperties(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        int w = (int) (Util.getScreenWidth(mainActivity) * 0.7);
        dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void startDownload() {
        mainActivity.startActivity(new Intent(mainActivity, OBBDownloaderActivity.class));
    }
    public static void startOBBDownload(Context context, boolean forceDownload) {
        Log.d("OBBDownloader", "startOBBDownload from Unity");
        // The cast throws ClassCastException if the context is not an Activity.
        mainActivity = (Activity) context;
        if (isOBBDownloadRequired(context)) {
            // forceDownload shows the dialog again even when consent was already recorded.
            if (forceDownload || !isConsentAsked(context)) {
                askConsentForDownload();
            } else {
                startDownload();
            }
        }
    }
}
