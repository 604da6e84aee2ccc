/* Stand-in for the Facebook Audience Network SDK (an ad service, not on the registries reached here): the members the Facebook mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import adserver.PartnerAdService;

/** Shows the ad's cover image. */
public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the cover image is shown here, never video, and each call adds another image view.
     */
    public void setNativeAd(NativeAd nativeAd) {
        final ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (nativeAd.getAdCoverImage() != null) {
            PartnerAdService.loadImage(nativeAd.getAdCoverImage().getUrl(), new PartnerAdService.ImageCallback() {
                @Override
                public void onImage(Bitmap bitmap) {
                    cover.setImageBitmap(bitmap);
                }
            });
        }
    }
}
