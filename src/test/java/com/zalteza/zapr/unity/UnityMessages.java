/*
 * A JUnit rule that redirects System.out into a buffer for each test and restores it afterwards,
 * so received can read back the lines UnitySendMessage prints.
 */
package com.zalteza.zapr.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

/**
 * Collects the messages that reach the game's scripts during a test: the lines UnityPlayer.UnitySendMessage
 * prints, as "object.method(message)". Also taps and closes the ad that is showing, as a player would.
 */
public class UnityMessages extends ExternalResource {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream console;

    @Override
    protected void before() {
        console = System.out;
        // Autoflush is on, so every printed line reaches the buffer at once.
        System.setOut(new PrintStream(printed, true));
    }

    @Override
    protected void after() {
        System.setOut(console);
    }

    public List<String> received() {
        // Callbacks still queued on the main looper run and print before the buffer is read.
        shadowOf(Looper.getMainLooper()).idle();
        return printed.toString().lines().filter(line -> line.startsWith("[Unity] ")).map(line -> line.substring(8)).toList();
    }

    public static void tapAndCloseAd() {
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The dialog is dismissed after the tap so its close handling runs. Callers assume the
        // ad's clickable view is the first child of its content frame.
        ad.dismiss();
    }
}
