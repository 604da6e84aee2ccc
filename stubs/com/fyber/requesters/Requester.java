// Stand-in for the Fyber SDK (an ad service, not rebuilt): asks for an ad of a format; once Fyber is started one
// is offered (on the main thread) as an intent of the SDK's ad screen, otherwise none is.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdActivity;
import com.fyber.ads.AdFormat;

import java.util.UUID;

abstract class Requester {

    private final RequestCallback callback;
    private final AdFormat format;
    VirtualCurrencyRequester currency;

    Requester(RequestCallback callback, AdFormat format) {
        this.callback = callback;
        this.format = format;
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Fyber.isStarted()) {
                    callback.onAdNotAvailable(format);
                    return;
                }
                String adId = UUID.randomUUID().toString();
                if (currency != null) VirtualCurrencyRequester.offer(adId, currency);
                callback.onAdAvailable(new Intent(context, AdActivity.class).putExtra("adId", adId).putExtra("format", format.name()));
            }
        });
    }
}
