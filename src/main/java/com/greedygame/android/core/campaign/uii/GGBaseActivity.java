/*
 * Opens a full-screen engagement frame and tints its background. onCreate inflates a shared
 * layout, stretches the window, wires the close button and reads the FrameConfiguration passed
 * under the "frames" extra. The style's opacity then sets the frame color. Subclasses use the
 * public view fields once onCreate has run, and onResume reapplies immersive flags each time the
 * screen is shown again.
 */
package com.greedygame.android.core.campaign.uii;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.greedygame.android.R;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.campaign.units.Style;

public abstract class GGBaseActivity extends BaseActivity {
    private static final String TAG = "GGBaseActivity";
    /**
     * Public so subclasses can reach them. All are assigned in onCreate and stay null when
     * onCreate returns early for a restart; mFrameConfiguration also stays null when the intent
     * carries no extras.
     */
    public FrameConfiguration mFrameConfiguration;
    public RelativeLayout mUiiFrame;
    public ImageView mClose;
    public FrameLayout mContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isRestarted reports that the activity is being recreated from saved state, it
        // finishes at once without inflating any views.
        if (isRestarted(savedInstanceState)) {
            finishActivity();
            return;
        }

        setContentView(R.layout.gg_uii_layout);
        // Makes the window fill the screen in both directions instead of taking the size from the
        // layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mUiiFrame = (RelativeLayout) findViewById(R.id.gg_engagement_frame);
        mContainer = (FrameLayout) findViewById(R.id.gg_container);

        mClose = (ImageView) findViewById(R.id.close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finishActivity();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // UiiManager.launchGGUII stores the configuration under this same "frames" key.
            // changeOpacity reads it, so it must run only after this assignment.
            mFrameConfiguration = (FrameConfiguration) extras.getSerializable("frames");
            changeOpacity();

        }

        // Taps that reach the frame itself, and are not consumed by child views, close the screen
        // only when the style allows closing from outside.
        mUiiFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mFrameConfiguration.getStyle().isOutsideClose()) {
                    Logger.d(TAG, "Finishing activity by close button");
                    finishActivity();
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the screen returns to immersive full-screen each time it
        // comes back to the foreground.
        mUiiFrame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    /**
     * Needs mUiiFrame inflated and mFrameConfiguration set. DisplayHelper turns the style's
     * opacity into a color, which is painted as the frame background.
     */
    public void changeOpacity() {
        Style style = mFrameConfiguration.getStyle();
        int color = DisplayHelper.getOpacityHexColor(style.getOpacity());
        mUiiFrame.setBackgroundColor(color);

    }

}
