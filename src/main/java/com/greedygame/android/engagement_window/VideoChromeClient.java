/*
 * Plays HTML5 video that a WebView hands over as a custom view. When the custom view's focused
 * child is a VideoView, it pulls that view out, registers itself for completion and error
 * callbacks and starts playback.
 */
package com.greedygame.android.engagement_window;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.greedygame.android.logger.Logger;

class VideoChromeClient extends WebChromeClient implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.getLogger().i("[4.5.0] Video completed");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion.
        return false;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // Any other custom view is left as the superclass handled it.
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            if (frame.getFocusedChild() instanceof VideoView) {
                VideoView video = (VideoView) frame.getFocusedChild();
                frame.removeView(video);
                video.setOnCompletionListener(this);
                video.setOnErrorListener(this);

                video.start();
            }
        }
    }
}
