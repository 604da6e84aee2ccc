/*
 * Drives TestActivity under Robolectric. tapButton builds it and taps the first view in its
 * content frame, which is expected to start the system permission request for storage. refuse then
 * answers that request as refused, and each test checks which AlertDialog follows and what its
 * buttons start or finish. Which dialog appears depends on the shadow's
 * shouldShowRequestPermissionRationale value, which is false unless a test sets it.
 */
package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private static Intent refuse(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The request sits in both started-activity queues, so it is popped from the plain one as
        // well; otherwise a later getNextStartedActivity would return the request instead of the
        // intent the dialog starts.
        shadow.getNextStartedActivity();
        assertEquals(STORAGE, request.getStringArrayExtra(NAMES)[0]);
        // A grant result of -1 is PackageManager.PERMISSION_DENIED, so the activity sees the
        // storage permission refused.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, new String[] { STORAGE })
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { -1 }));
        return request;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dialog button clicks are delivered through a message on the main looper, so the looper
        // is drained before the test checks what the click did.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity tapButton() {
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        return activity;
    }

    @Test
    public void refusedForGoodOffersAppSettings() {
        Activity activity = tapButton();
        refuse(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage permission denied", shadowOf(dialog).getTitle().toString());
        assertEquals("App Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedOnceOffersRetryAndExit() {
        Activity activity = tapButton();
        // With a rationale to show, the refusal counts as a first refusal. The dialog offers
        // Retry, which asks again (the second refuse consumes that new request), and the negative
        // button then finishes the activity.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        refuse(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage permission needed", shadowOf(dialog).getTitle().toString());
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        refuse(activity);
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionAsksNothing() {
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The permission is granted before the tap, so the click must not start a permission
        // request at all.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
