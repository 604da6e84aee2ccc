/*
 * Requests one runtime permission through a fragment with no view, added to the caller's activity
 * only when the permission is not yet granted. The fragment's arguments carry the permission and
 * the caller's texts, and onCreate issues the request. On a grant the result handler removes the
 * fragment; otherwise it shows a dialog. shouldShowRequestPermissionRationale picks that dialog:
 * true offers Retry, which asks again and loops back to the handler, and false offers the app's
 * settings page. Exit finishes the activity.
 */
package com.veldatro.plugins.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.veldatro.plugins.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for one runtime permission from a headless fragment on the calling activity. Where it is refused,
 * a dialog explains it and offers Retry and Exit; once the system no longer asks, App Settings and Exit.
 */
public class PermissionDialog extends Fragment {

	private static final String TAG = "RGPermissionDialog";
	/**
	 * Result code checked in onRequestPermissionsResult so results of other requests are ignored.
	 */
	private static final int REQUEST_CODE = 7001;
	/**
	 * Maps a permission to its name and description string ids, at index 0 and 1. A permission not
	 * listed shows its raw name and an empty description.
	 */
	private static final Map<String, int[]> PERMISSION_TEXTS = new HashMap<String, int[]>();

	static {
		PERMISSION_TEXTS.put(Manifest.permission.ACCESS_COARSE_LOCATION, new int[] { R.string.rg_perm_name_access_coarse_location, R.string.rg_perm_desc_access_coarse_location });
		PERMISSION_TEXTS.put(Manifest.permission.ACCESS_FINE_LOCATION, new int[] { R.string.rg_perm_name_access_fine_location, R.string.rg_perm_desc_access_fine_location });
		PERMISSION_TEXTS.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, new int[] { R.string.rg_perm_name_access_location, R.string.rg_perm_desc_access_location });
		PERMISSION_TEXTS.put(Manifest.permission.BLUETOOTH, new int[] { R.string.rg_perm_name_bluetooth, R.string.rg_perm_desc_bluetooth });
		PERMISSION_TEXTS.put(Manifest.permission.CAMERA, new int[] { R.string.rg_perm_name_camera, R.string.rg_perm_desc_camera });
		PERMISSION_TEXTS.put(Manifest.permission.GET_ACCOUNTS, new int[] { R.string.rg_perm_name_get_accounts, R.string.rg_perm_desc_get_accounts });
		PERMISSION_TEXTS.put(Manifest.permission.READ_PHONE_STATE, new int[] { R.string.rg_perm_name_read_phone_state, R.string.rg_perm_desc_read_phone_state });
		PERMISSION_TEXTS.put(Manifest.permission.RECORD_AUDIO, new int[] { R.string.rg_perm_name_record_audio, R.string.rg_perm_desc_record_audio });
		PERMISSION_TEXTS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new int[] { R.string.rg_perm_name_write_external_storage, R.string.rg_perm_desc_write_external_storage });
	}

	/**
	 * Empty texts fall back to the plugin's own strings; an empty message to the permission's description.
	 */
	public static void requestForPermission(Context context, String permission, String message, String retryText, String exitText, String settingsText) {
		// The context must be an Activity; any other context fails this cast.
		Activity activity = (Activity) context;
		// When the permission is already granted, this returns before any fragment is added, so
		// nothing is shown.
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			RGPluginsLog.d("Permission already granted: " + permission);
			return;
		}
		Bundle args = new Bundle();
		args.putString("permission", permission);
		args.putString("message", message);
		args.putString("retryText", retryText);
		args.putString("exitText", exitText);
		args.putString("settingsText", settingsText);
		PermissionDialog fragment = new PermissionDialog();
		fragment.setArguments(args);
		// commitNow runs the transaction at once rather than later, so the fragment's onCreate and
		// its request follow straight away.
		activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested from the fragment, so the answer comes back to this fragment's
		// onRequestPermissionsResult.
		requestPermissions(new String[] { getArguments().getString("permission") }, REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		// An empty result array, as for an interrupted request, counts as a refusal and shows the
		// dialog.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			RGPluginsLog.d("Permission granted: " + permissions[0]);
			getFragmentManager().beginTransaction().remove(this).commit();
		} else {
			// True means the user refused but the system will still ask, so Retry is offered.
			// False after a refusal means the system no longer prompts, so Settings is offered.
			showDialog(shouldShowRequestPermissionRationale(getArguments().getString("permission")));
		}
	}

	private String text(String key, int fallback) {
		String value = getArguments().getString(key);
		// A null or empty caller text falls back to the string id; for example, a null retryText
		// shows rg_retry.
		return TextUtils.isEmpty(value) ? getString(fallback) : value;
	}

	private void showDialog(final boolean canAskAgain) {
		final Activity activity = getActivity();
		String permission = getArguments().getString("permission");
		int[] texts = PERMISSION_TEXTS.get(permission);
		String name = texts != null ? getString(texts[0]) : permission;
		String description = texts != null ? getString(texts[1]) : "";
		String message = getArguments().getString("message");
		if (TextUtils.isEmpty(message)) {
			// The default message is formatted with the permission's name and description, for
			// example the camera's two strings for CAMERA.
			message = getString(canAskAgain ? R.string.education_popup_message : R.string.app_settings_popup_message, name, description);
		}
		// Not cancelable, so Back and outside taps cannot dismiss it; only its buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(getString(canAskAgain ? R.string.education_popup_title : R.string.app_settings_popup_title, name))
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(text("exitText", R.string.rg_quit), (dialog, which) -> activity.finish());
		if (canAskAgain) {
			builder.setPositiveButton(text("retryText", R.string.rg_retry),
					(dialog, which) -> requestPermissions(new String[] { getArguments().getString("permission") }, REQUEST_CODE));
		} else {
			builder.setPositiveButton(text("settingsText", R.string.rg_app_settings), (dialog, which) -> {
				activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", activity.getPackageName(), null)));
				// Removed as the settings page opens; whatever the user chooses there, this
				// fragment no longer reacts.
				getFragmentManager().beginTransaction().remove(this).commit();
			});
		}
		builder.show();
	}
}
