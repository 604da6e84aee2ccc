/*
 * Shows a single label-less button as the whole content view. Tapping it passes the
 * external-storage write permission, an empty string and the labels Retry, Exit and App Settings
 * to PermissionDialog.requestForPermission.
 */
package com.veldatro.plugins.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

@SuppressLint("NewApi")
public class TestActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button b = new Button(this);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The view's own context is passed, which here is this activity.
				PermissionDialog.requestForPermission(view.getContext(),"android.permission.WRITE_EXTERNAL_STORAGE","","Retry","Exit","App Settings");
			}
		});
		setContentView(b);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

}
