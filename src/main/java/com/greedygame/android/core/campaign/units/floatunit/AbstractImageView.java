/*
 * Base image view for a float unit, where subclasses load an image from a local path through
 * setImage. Only when setImage succeeds are the click and touch listeners attached. A click asks
 * UiiManager to launch the engagement window for this unit id. A touch plays a scale-down
 * animation on press and a scale-up on release, and isPressed makes each run once per press.
 * isInDisplay keeps setImage's result, which FloatUnitLayout checks before reporting a display.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.greedygame.android.R;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.uii.UiiManager;

public abstract class AbstractImageView extends ImageView {

    private static final String TAG = "GGImgV";

    private Bitmap tmpBitmap;
    private String mUnitId;
    private boolean isPressed;

    private boolean isInDisplay = false;

    /**
     * Reads mUnitId when a click arrives, so the id set in the constructor is the one launched.
     */
    private View.OnClickListener onBannerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.d(TAG, "FloatUnit " + mUnitId + " is trying to open engagement window");
            UiiManager.getInstance().launchUII(mUnitId);
        }
    };

    public AbstractImageView(Context context, AttributeSet attrs, String path, String unitId) {
        super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
        mUnitId = unitId;
        // setImage runs inside this superclass constructor, before any subclass field
        // initializers, so a subclass must not rely on its own initialized fields inside setImage.
        checkSetImageAndListeners(path);
    }

    public AbstractImageView(Context context, String path, String unitId) {
        super(context, null);
		setBackgroundColor(Color.TRANSPARENT);
        mUnitId = unitId;
        checkSetImageAndListeners(path);
    }

    public final boolean isInDisplay() {
        return isInDisplay;
    }

    private final void checkSetImageAndListeners(String path) {
        // The assignment inside the condition both stores setImage's result and tests it. A failed
        // load leaves the view without listeners and isInDisplay false.
        if(isInDisplay = setImage(path)) {
            setOnClickListener(onBannerClick);
            // mOnTouchListener is declared below the constructors, but field initializers run
            // before constructor bodies, so it is already set here.
            setOnTouchListener(mOnTouchListener);
        }
    }


    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (!isPressed) {
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.gg_scale_down);
                        // Fill-after keeps the shrunken scale once the animation ends, so the view
                        // stays pressed until release.
                        anim.setFillAfter(true);
                        startAnimation(anim);
                        isPressed = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (isPressed) {
                        // Clears the held scale-down before starting the scale-up.
                        clearAnimation();
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.gg_scale_up);
                        anim.setFillAfter(true);
                        startAnimation(anim);
                        isPressed = false;
                    }
                    break;
                }
            }
            // Returning false lets the event pass on to the view's own handling, so the click
            // listener still fires on release.
            return false;
        }
    };

    /**
     * Must return true only when the image at the path is shown; that result decides whether
     * listeners are attached.
     */
    abstract boolean setImage(String path);

    abstract void clear();
}
