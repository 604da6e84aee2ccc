package com.greedygame.android.core.campaign.units.floatunit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

/**
 * Splits a GIF into frames for {@link GGGifImageView}: the platform's {@link Movie} decodes it, and
 * its timeline is cut into frames of {@link #FRAME_DELAY} ms.
 */
class GifDecoder {

    private static final int STATUS_OK = 0;
    private static final int STATUS_FORMAT_ERROR = 1;
    private static final int FRAME_DELAY = 100;

    private Movie mMovie;
    private int mFrameCount;
    private int mFrameIndex = -1;

    /**
     * @return 0 when the data is a GIF that can be shown, 1 otherwise
     */
    int read(byte[] data) {
        mMovie = data == null ? null : Movie.decodeByteArray(data, 0, data.length);
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return STATUS_FORMAT_ERROR;
        }
        mFrameCount = Math.max(1, mMovie.duration() / FRAME_DELAY);
        mFrameIndex = -1;
        return STATUS_OK;
    }

    void advance() {
        mFrameIndex = (mFrameIndex + 1) % mFrameCount;
    }

    int getFrameCount() {
        return mFrameCount;
    }

    int getNextDelay() {
        return FRAME_DELAY;
    }

    int getWidth() {
        return mMovie.width();
    }

    int getHeight() {
        return mMovie.height();
    }

    Bitmap getNextFrame() {
        Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mMovie.setTime(Math.max(0, mFrameIndex) * FRAME_DELAY);
        mMovie.draw(new Canvas(frame), 0, 0);
        return frame;
    }
}
