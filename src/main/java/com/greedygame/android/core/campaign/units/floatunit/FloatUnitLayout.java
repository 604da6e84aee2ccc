/*
 * Frame container that holds one float image view for a unit id. configureWith stores the local
 * creative path. show drops any existing child at index 0 and builds a new view for that path
 * through GGImageFactory. The display listener fires only when the new view reports isInDisplay.
 * remove detaches and clears the view. The IFloatUnit methods fetchFloatUnit and
 * removeCurrentFloatUnit delegate to show and remove.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.commons.utilities.Logger;

public class FloatUnitLayout extends FrameLayout implements IFloatUnit{

    private static final String TAG = "FltLayt";

    private String mLocalPath;
    private AbstractImageView mFloatView;
    private String mUnitId;
    private onDisplayListener mOnDisplayListener;

    FloatUnitLayout(Context context, String unitId){
        super(context);
        mUnitId = unitId;
    }
    /**
     * An empty path is only logged and still stored, and show later treats it as a missing
     * creative.
     */
    void configureWith(String localPath){
        if(TextUtils.isEmpty(localPath)){
            Logger.d(TAG, "FloatUnit configure with null path");
        }
        this.mLocalPath = localPath;
    }

    public String getUnitId() {
        return mUnitId;
    }

    @Override
    public void fetchFloatUnit(String unitId) {
        show();
    }

    void setDisplayListener(onDisplayListener onDisplayListener) {
        this.mOnDisplayListener = onDisplayListener;
    }

    @Override
    public synchronized void show() {
        // Either value missing removes the old child and nulls mFloatView, so the listener check
        // below does not fire.
        if (TextUtils.isEmpty(mLocalPath) || TextUtils.isEmpty(mUnitId)) {
            if(getChildCount() > 0) {
                removeViewAt(0);
            }
            mFloatView = null;
            Logger.d(TAG, "[ERROR] Creative for FloatUnit "+ mUnitId + " not found");

        } else {
            Logger.d(TAG, "Float Ad has new a unitId: " + mUnitId);

            if(getChildCount() > 0) removeViewAt(0);

            GGImageFactory imageViewFactory = new GGImageFactory();
            mFloatView = imageViewFactory.getView(getContext(), mLocalPath, mUnitId);
            // When the factory returns nothing, the old child is already gone, so the layout stays
            // empty and no display is reported.
            if(mFloatView == null)
                return;
            addView(mFloatView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Reports a display only for a view whose image actually loaded.
        if( mOnDisplayListener != null && mFloatView != null && mFloatView.isInDisplay()){
            mOnDisplayListener.onDisplay(mUnitId);
        }

    }

    @Override
    public void removeCurrentFloatUnit() {
        remove();
    }

    @Override
    public synchronized void remove() {
        if(mFloatView != null) {
            removeView(mFloatView);
            // The view is detached first and then cleared, and the field is nulled so a second
            // call does nothing.
            mFloatView.clear();
            mFloatView = null;
        }
    }

    public interface onDisplayListener {
        void onDisplay(String unitId);
    }
}
