// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): a placement's content. Requested while connected, it is
// available and ready; shown, it plays at once: shown, video started and completed, currency earned, view
// closed, content dismissed.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {

    public static final int VIEW_TYPE_FULLSCREEN = 1;

    private final TJPlacementListener listener;
    private boolean ready;

    /**
     * The context and placementName are ignored here, so every placement gets the same content;
     * the SDK requests content for the named placement.
     */
    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        Tapjoy.main.post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected()) {
                    listener.onRequestFailure(TJPlacement.this, new TJError(-1, "Tapjoy is not connected"));
                    return;
                }
                ready = true;
                listener.onRequestSuccess(TJPlacement.this);
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public boolean isContentAvailable() {
        return ready;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void showContent() {
        if (!ready) return;
        ready = false;
        Tapjoy.main.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShow(TJPlacement.this);
                if (Tapjoy.videoListener != null) Tapjoy.videoListener.onVideoStart();
                if (Tapjoy.videoListener != null) Tapjoy.videoListener.onVideoComplete();
                Tapjoy.earn();
                if (Tapjoy.viewListener != null) Tapjoy.viewListener.onViewDidClose(VIEW_TYPE_FULLSCREEN);
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
