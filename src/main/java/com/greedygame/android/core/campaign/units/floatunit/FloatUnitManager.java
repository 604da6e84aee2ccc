/*
 * Places float units over an activity's content. Each unit's FloatUnitLayout sits inside a master
 * FrameLayout added with addContentView, and the master's size and margins come from the unit's
 * asset data. mFloatUnitMap and mMasterViewMap, both keyed by unit id, track what is on screen.
 * show, remove and removeAll do nothing unless called on the main thread. Campaign availability
 * changes clear every layout. Each activity resume schedules refresh 500 ms later, which
 * recomputes the masters' layout params.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.ViewHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.LifecycleHelper;
import com.greedygame.android.core.campaign.units.UnitData;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FloatUnitManager implements CampaignStateListener,LifecycleHelper.LifeCycleListener {

    private static final String TAG = "FltUMgr";

    private CampaignManager mCampaignManager;
    /**
     * Unit id to the layout currently managed, and the set that refresh, removeAll and the
     * campaign callbacks walk.
     */
    private ConcurrentHashMap<String, FloatUnitLayout> mFloatUnitMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, FloatUnitLayout> mFloatUnitCreateMap = new ConcurrentHashMap<>();
    /**
     * Unit id to the wrapper that carries the float's size and margins. refresh updates only units
     * that have an entry here.
     */
    private ConcurrentHashMap<String, FrameLayout> mMasterViewMap = new ConcurrentHashMap<>();
    private Handler mHandler;
    /**
     * Delay in milliseconds before refreshing after a resume.
     */
    private static final int ORIENTATION_RECOGNITION_WAIT = 500;

    /**
     * One shared instance, so removeCallbacks can cancel a pending refresh before a new one is
     * posted.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public FloatUnitManager(CampaignManager manager, LifecycleHelper lifecycleHelper) {
        mCampaignManager = manager;
        manager.addStateChangeListener(this);
        lifecycleHelper.addLifeCycleListener(this);
        // Bound to the main looper, so the delayed refresh touches views on the UI thread whatever
        // thread built the manager.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onAvailable(String campaignId) {
        //Remove all current Floats
        for(FloatUnitLayout current: new ArrayList<FloatUnitLayout>(mFloatUnitMap.values())){
            current.remove();
        }
        mFloatUnitMap.clear();
    }

    @Override
    public void onUnavailable() {
        //Remove all current Floats
        for(FloatUnitLayout current: new ArrayList<FloatUnitLayout>(mFloatUnitMap.values())){
            current.remove();
        }
        mFloatUnitMap.clear();
    }

    /**
     * For each tracked unit with a master, rebuilds params from the current asset. A null result,
     * for example when no asset exists, keeps the old params. getFloatParams uses the screen size
     * that show last saved through DisplayHelper.saveMetrics.
     */
    public void refresh() {
        for(Map.Entry<String, FloatUnitLayout> entry: mFloatUnitMap.entrySet()){
            FloatUnitLayout layout = entry.getValue();
            CampaignManager manager = mCampaignManager;
            String unitId = layout.getUnitId();
            FrameLayout master =  mMasterViewMap.get(unitId);
            if(master != null) {
                Logger.d(TAG, "UnitId: " + unitId + " is managed by us");
                Context masterContext = master.getContext();
                Asset asset = manager.getAsset(unitId);
                FrameLayout.LayoutParams params = getFloatParams(masterContext, asset);
                if (params != null) master.setLayoutParams(params);
            }
        }
    }

    public void removeAll() {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.d(TAG, "[ERROR] Cannot remove floats unit in Background thread");
            return ;
        }
        //Remove all current Floats
        for(Map.Entry<String, FloatUnitLayout> entry: mFloatUnitMap.entrySet()){
            remove(entry.getKey());
        }
    }

    public void show(Activity activity, String unitId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Logger.e(TAG, "FloatUnitLayout cannot be initialized in an unsupported SDK version");
            return;
        }

        if (activity == null || TextUtils.isEmpty(unitId)) {
            Logger.e(TAG, "Float unit create called with null Activity or invalid unitId");
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.d(TAG, "[ERROR] Cannot show float unit in Background thread");
            return ;
        }

        // Saved before any getFloatParams call, so percentages resolve against this activity's
        // screen size.
        DisplayHelper.saveMetrics(activity);

        CampaignManager manager = mCampaignManager;

        // Reuses a known unit's layout and moves its master onto this activity's content.
        if(mFloatUnitMap.containsKey(unitId)){
            FloatUnitLayout current = mFloatUnitMap.get(unitId);

            FrameLayout masterView;
            ViewParent parent = current.getParent();
            if(parent != null && parent instanceof FrameLayout) {
                masterView = (FrameLayout)(current.getParent());
                // A view can have only one parent, and addContentView below throws if the master
                // is still attached elsewhere.
                ViewHelper.removeFromParent(masterView);
            } else {
                masterView  = new FrameLayout(activity);
            }

            Asset asset = manager.getAsset(unitId);
            ViewGroup.LayoutParams params = getFloatParams(activity.getApplicationContext(), asset);
            // With no asset the master falls back to filling the content area.
            if(params == null) params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            activity.addContentView(masterView, params);
            mMasterViewMap.put(unitId, masterView);

            mFloatUnitMap.put(unitId, current);

        } else {

            FrameLayout masterView = new FrameLayout(activity);


            // The layout fills its master; the master alone carries the float's size and position.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            FloatUnitLayout floatUnitLayout = new FloatUnitLayout(activity, unitId);
            // Must come before show, which reads the stored path.
            floatUnitLayout.configureWith(manager.getPath(unitId));
            floatUnitLayout.show();


            ViewHelper.generateViewId(floatUnitLayout);
            masterView.addView(floatUnitLayout, layoutParams);


            Asset asset = manager.getAsset(unitId);
            ViewGroup.LayoutParams params = getFloatParams(activity.getApplicationContext(), asset);
            if(params == null) params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            activity.addContentView(masterView, params);
            mMasterViewMap.put(unitId, masterView);
            mFloatUnitMap.put(unitId, floatUnitLayout);
        }

    }


    /**
     * Detaches the master from the activity, clears the image, detaches the layout from its master
     * and forgets the unit in both maps. An unknown id does nothing.
     */
    public void remove(String unitId){
        if(TextUtils.isEmpty(unitId)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.d(TAG, "[ERROR] Cannot remove float unit in Background thread");
            return ;
        }
        if(mFloatUnitMap.containsKey(unitId)){
            FloatUnitLayout current = mFloatUnitMap.get(unitId);
            ViewParent parent = current.getParent();

            if(parent != null) {
                ViewHelper.removeFromParent((View) parent);
            }
            current.remove();

            ViewHelper.removeFromParent(current);
            mFloatUnitMap.remove(unitId);
            mMasterViewMap.remove(unitId);


        }
    }

    /**
     * Converts the unit's dp size to pixels and treats x and y as percentages of the screen for
     * the float's centre. It clamps that centre so the whole float stays on screen, then subtracts
     * half the size to get top-left margins. With a screen 1080 px wide and a width of 300 px,
     * x=50 gives centre 540 and leftMargin 390. x=100 clamps to 930 for a margin of 780, and x=0
     * clamps to 150 for a margin of 0.
     */
    private FrameLayout.LayoutParams getFloatParams(Context context, Asset asset) {

        if(context == null || asset == null) {
            Logger.d(TAG, "[ERROR] Get float params called with null asset or null context");
            return null;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        UnitData data = asset.getUnitData();
        params.width = Math.round(DisplayHelper.dpToPx(context, data.getWidth()));
        params.height = Math.round(DisplayHelper.dpToPx(context, data.getHeight()));

        int width = params.width;
        int height = params.height;
        int unitX = data.getX();
        int unitY = data.getY();
        Logger.d(TAG, "Float params received from the server  height: " + height
                + " | width: " + width + " | x: " + unitX + " | y: " + unitY);


        // Multiplying by .01 turns the 0..100 value from UnitData into pixels; the cast truncates
        // toward zero.
        unitX = (int)(DisplayHelper.screenWidth * unitX * .01);
        unitY = (int)(DisplayHelper.screenHeight * unitY * .01);


        // Integer division halves odd sizes downward, so a 301 px float uses 150 as its half.
        if(unitX > DisplayHelper.screenWidth - width / 2) unitX = DisplayHelper.screenWidth - width / 2;
        if(unitX < width / 2) unitX = width / 2;

        if(unitY > DisplayHelper.screenHeight - height / 2) unitY = DisplayHelper.screenHeight - height / 2;
        if(unitY < height / 2) unitY = height / 2;

        int xMargin = unitX - width / 2;
        int yMargin = unitY - height / 2;


        Logger.d(TAG, "Float content mUnitX: " + xMargin
                + ", mUnitY: " + yMargin);

        // Start and top gravity make the margins count from the top-left corner in a left-to-right
        // layout.
        params.gravity = Gravity.START| Gravity.TOP;
        params.leftMargin = xMargin;
        params.topMargin = yMargin;
        Logger.d(TAG, "Float Params rendered for unitId: "
                + asset.getUnitData().getId()
                + " with Height: " + params.height
                + " | Width: " + params.width
                + " | LeftMargin: " + xMargin
                + " | TopMargin: " + yMargin);

        return params;
    }

    @Override
    public void onActivityResumed() {
        // Cancelling first means several resumes within 500 ms lead to one refresh, 500 ms after
        // the last.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, ORIENTATION_RECOGNITION_WAIT);
    }

    @Override
    public void onActivityStarted() {

    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityStopped() {

    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onActivityDestroyed() {

    }

    @Override
    public void onFound() {

    }

    @Override
    public void onError(String errorMsg) {
    }
}
