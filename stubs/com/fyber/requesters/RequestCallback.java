// Stand-in for the Fyber SDK (an ad service, not rebuilt): told whether an ad is offered (with the intent that
// plays it).
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

public interface RequestCallback {

    void onAdAvailable(Intent intent);

    void onAdNotAvailable(AdFormat adFormat);

    void onRequestError(RequestError requestError);
}
