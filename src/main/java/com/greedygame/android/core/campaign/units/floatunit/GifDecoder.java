/*
 * Wraps Glide's StandardGifDecoder for the GIF float view. read parses the data and must return 0
 * before frames are asked for; then each advance moves to the next frame, getNextFrame draws it
 * and getNextDelay gives how long to show it in milliseconds.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Splits a GIF into frames for {@link GGGifImageView}; the decoding is Glide's GIF decoder. Each
 * frame is a new bitmap, since the view keeps showing the last one while the next is decoded.
 */
class GifDecoder {

    /**
     * Hands out new buffers every time and ignores releases, so nothing is reused and freed memory
     * is left to the garbage collector.
     */
    private final StandardGifDecoder mDecoder = new StandardGifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    });

    /**
     * @return 0 when the data is a GIF that can be shown, another status otherwise
     */
    int read(byte[] data) {
        return mDecoder.read(data);
    }

    void advance() {
        mDecoder.advance();
    }

    int getFrameCount() {
        return mDecoder.getFrameCount();
    }

    int getNextDelay() {
        return mDecoder.getNextDelay();
    }

    int getWidth() {
        return mDecoder.getWidth();
    }

    int getHeight() {
        return mDecoder.getHeight();
    }

    Bitmap getNextFrame() {
        return mDecoder.getNextFrame();
    }
}
