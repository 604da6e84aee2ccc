/*
 * Shows one banner creative in a frame and turns taps into expanding and collapsing it. show must
 * run first: it stores the screen name and delegate that toggle reports to, and it installs the
 * tap listener. collapsedParams is the shared state, null while collapsed and holding the
 * pre-expansion layout while expanded.
 */
package com.tellalin.sdk.banners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellalin.TellalinAds;

/**
 * The container a banner ad shows in: the banner's creative, fitted to the container. A tap is a click,
 * and it expands the banner over its parent (on a dimmed backdrop); a tap on the expanded banner collapses it
 * again.
 */
public class TellalinBannerView extends FrameLayout {

    private final ImageView creative;
    private String screenName;
    private TellalinAds.BannerAdDelegate delegate;
    /**
     * Non-null exactly while expanded. It holds the layout params the banner had before the tap
     * and is put back on collapse; toggle uses it as its state flag.
     */
    private ViewGroup.LayoutParams collapsedParams;
    /**
     * Translation from before expansion. It is zeroed while expanded so the full-size frame lines
     * up with its parent, and restored on collapse.
     */
    private float collapsedX, collapsedY;

    public TellalinBannerView(Context context) {
        super(context);
        creative = new ImageView(context);
        creative.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the screen's creative; a container of another size than the creative's (in dp) resizes it. The
     * delegate hears of the clicks, expansions and resizes.
     */
    public void show(String screenName, Bitmap image, int width, int height, TellalinAds.BannerAdDelegate delegate) {
        this.screenName = screenName;
        this.delegate = delegate;
        creative.setImageBitmap(image);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
        // width and height are in dp and the layout params in pixels. At density 2.0 a 320x50
        // banner expects 640x100 px, so a 600 px wide container reports a resize. With no layout
        // params yet, nothing is reported.
        float density = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && (params.width != (int) (width * density) || params.height != (int) (height * density)))
            delegate.bannerResized(screenName);
    }

    /** Empties the container and takes it off the screen. */
    public void destroy() {
        creative.setImageDrawable(null);
        setOnClickListener(null);
        // Only removed when attached; a detached view is left as it is.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    private void toggle() {
        if (collapsedParams == null) {
            // A click is reported only on the tap that expands; the collapsing tap reports only
            // the collapse.
            delegate.adClicked(screenName);
            // Saved before setLayoutParams below replaces them; without it the collapse could not
            // restore the size.
            collapsedParams = getLayoutParams();
            collapsedX = getTranslationX();
            collapsedY = getTranslationY();
            setTranslationX(0);
            setTranslationY(0);
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setBackgroundColor(0xcc000000);
            delegate.bannerExpanded(screenName);
        } else {
            setLayoutParams(collapsedParams);
            setBackgroundColor(Color.TRANSPARENT);
            setTranslationX(collapsedX);
            setTranslationY(collapsedY);
            collapsedParams = null;
            delegate.bannerCollapsed(screenName);
        }
    }
}
