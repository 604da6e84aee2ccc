/*
 * An image view that shows the framework's close icon and is read out as "Close" by accessibility
 * services.
 */
package com.greedygame.android.core.campaign.uii;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The close button of the ad screens: the framework's close icon.
 */
public class CloseImageView extends ImageView {

    public CloseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        setContentDescription("Close");
    }
}
