/*
 * A FrameLayout that watches touches on their way to its children. Each event seen in
 * onInterceptTouchEvent goes to a gesture detector, and when the detector reports a single tap the
 * stored listener is called with that event. The return value still comes from FrameLayout, so the
 * tap check does not itself take over the touch stream. setOnTouchListener keeps the listener in a
 * field instead of attaching it to the view, so it is reached only through this path.
 */
package com.greedygame.android.core.mediation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CustomViewGroup extends FrameLayout {

    private static final String TAG = CustomViewGroup.class.getSimpleName();

    public CustomViewGroup(Context context) {
        super(context);
        init();
    }

    public CustomViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
    }

    /**
     * Replaces the single-tap detector that init installs, changing which gestures reach the
     * listener.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    private GestureDetector mGestureDetector;

    private View.OnTouchListener mOnTouchListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        Log.d(TAG, "Parent Intercept Event: " + event.getAction());

        if (mGestureDetector.onTouchEvent(event)) {

            Log.d(TAG, "Click Registered Event: " + event.getAction());

            // setOnTouchListener must have been called before the first tap, since this field has
            // no default.
            mOnTouchListener.onTouch(this, event);
        }

        return super.onInterceptTouchEvent(event);
    }

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {

            // Returning true makes the detector's onTouchEvent report the ACTION_UP that completes
            // a single tap.
            return true;
        }

    }
}
