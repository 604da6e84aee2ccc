/* Stand-in for the Facebook Audience Network SDK (an ad service, not on the registries reached here): the members the Facebook mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** The AdChoices mark shown with a native ad. */
public class AdChoicesView extends TextView {
    /**
     * Plain label here with the expandable flag ignored, unlike Facebook's tappable icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
        setTextColor(Color.DKGRAY);
    }
}
