/*
 * Shows either an animated GIF or a still image loaded from a file path. For a GIF, the file is
 * read into a byte array and handed to a GifDecoder. A worker thread, which is this view's run
 * method, then loops over the frames: it decodes each one, can pass it through an OnFrameAvailable
 * callback, and posts it to the main-thread handler for display. The animating flag and
 * animationThread field are shared by the UI and the worker; a thread starts only when animating
 * is set, a decoder exists and no thread is running. clear() stops the loop and posts a cleanup
 * that drops the bitmap, decoder and thread references on the main thread.
 */
package com.greedygame.android.adhead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.greedygame.android.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GifImageView extends ImageView implements Runnable {
    /**
     * Bound to the main looper, so updateResults and cleanupRunnable always run on the UI thread,
     * whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFrameAvailable frameCallback = null;
    private boolean animating;
    private boolean shouldClear;
    private GifDecoder gifDecoder;
    private Bitmap tmpBitmap;
    private Thread animationThread;
    /**
     * Fixed sleep per frame in milliseconds. While it is zero or negative (the default is -1), the
     * GIF's own frame delays are used.
     */
    private long framesDisplayDuration = -1;
    private Logger logger;
    /**
     * Posted by the worker for each frame. It skips a bitmap that is null or already recycled, so
     * setImageBitmap never receives one.
     */
    private final Runnable updateResults = new Runnable() {
        @Override
        public void run() {
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                GifImageView.this.setImageBitmap(tmpBitmap);
            }
        }
    };
    /**
     * Runs on the main thread after clear(). It resets shouldClear to false so that a later
     * setFromFile can animate again.
     */
    private final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            tmpBitmap = null;
            gifDecoder = null;
            animationThread = null;
            shouldClear = false;
        }
    };

    public GifImageView(final Context context) {
        this(context, null);
    }

    public GifImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        logger = Logger.getLogger();
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The three conditions together prevent a second thread. Both setBytes and startAnimation call
     * this, and whichever runs with animating already true starts the only thread.
     */
    private boolean canStart() {
        return animating && gifDecoder != null && animationThread == null;
    }

    /**
     * Parses the whole GIF and advances to the first frame. An OutOfMemoryError leaves gifDecoder
     * null, so canStart fails and no thread starts. setGif calls this before startAnimation, so
     * animating is usually still false here and the thread is started by startAnimation instead.
     */
    private void setBytes(final byte[] bytes) {
        gifDecoder = new GifDecoder();
        try {
            int baseJobState = gifDecoder.read(bytes);
            logger.d("[0.4.2] gif baseJobState " + baseJobState);
            gifDecoder.advance();
        }catch(OutOfMemoryError e){
            gifDecoder = null;
            logger.e("[0.4.3] GIFImageView if out of memory "+e.toString());
            return;
        }

        if (canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    private void setGif(final String pathName) throws IOException {
        final File file = new File(pathName);
        // This array is only a placeholder; it is replaced by the stream contents below, so the
        // cast of the file length does not size the result.
        final int fileSize = (int) file.length();
        byte[] bytes = new byte[fileSize];

        FileInputStream fis = new FileInputStream(file);

        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];

        int n = 0;
        // Reads in 1 KB chunks until read returns -1, so the byte array holds what was actually
        // read rather than the length the file reported.
        while ((n = fis.read(buffer)) >= 0) {
            output.write(buffer, 0, n);
        }
        fis.close();
        bytes = output.toByteArray();
        this.setBytes(bytes);
        this.startAnimation();
    }

    private void startAnimation() {
        animating = true;
        if (canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    /**
     * The interrupt wakes the worker from Thread.sleep, where the InterruptedException handler
     * returns. If the worker is decoding at that moment, it exits at its next animating check.
     */
    private void stopAnimation() {
        animating = false;
        if (animationThread != null) {
            animationThread.interrupt();
            animationThread = null;
        }
    }

    /**
     * shouldClear also covers a thread that has not yet reached its loop: that thread posts the
     * cleanup and returns instead of animating.
     */
    public void clear() {
        animating = false;
        shouldClear = true;
        stopAnimation();
        handler.post(cleanupRunnable);
    }

    public long getFramesDisplayDuration() {
        return framesDisplayDuration;
    }

    /**
     * gifDecoder is null before a GIF is loaded and after cleanup, so both size getters need a
     * loaded GIF.
     */
    public int getGifHeight() {
        return gifDecoder.getHeight();
    }

    public int getGifWidth() {
        return gifDecoder.getWidth();
    }

    public OnFrameAvailable getOnFrameAvailable() {
        return frameCallback;
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void run() {
        if (shouldClear) {
            handler.post(cleanupRunnable);
            return;
        }

        // The frame count is read once. With zero frames the for loop is skipped, and the do-while
        // condition n > 0 ends the thread after one pass.
        final int n = gifDecoder.getFrameCount();

        do {
            for (int i = 0; i < n; i++) {
                if (!animating) {
                    break;
                }
                long start = 0;
                long elapsed = 0;
                try {
                    start = System.nanoTime();
                    // elapsed covers decoding only, in milliseconds, and is later subtracted from
                    // the frame delay; time spent in the callback is not counted.
                    tmpBitmap = gifDecoder.getNextFrame();
                    final long end = System.nanoTime();
                    // For example, start 0 ns and end 12,500,000 ns give 12 ms.
                    elapsed = (end - start) / 1000000;
                    if (frameCallback != null) {
                        // The callback may replace the frame, and whatever it returns is what
                        // updateResults shows.
                        tmpBitmap = frameCallback.onFrameAvailable(tmpBitmap);
                    }
                    if (!animating) {
                        break;
                    }
                    handler.post(updateResults);
                } catch (final ArrayIndexOutOfBoundsException e) {
                    logger.e("[0.4.4] Exception while decoding gif", e);
                } catch (final IllegalArgumentException e) {
                    logger.e("[0.4.4] Illegal Argument while decoding gif", e);
                }
                if (!animating) {
                    break;
                }
                gifDecoder.advance();
                try {
                    // Subtract the decoding time from the frame delay
                    final int delay = (int) (gifDecoder.getNextDelay() - elapsed);
                    // For example, a 100 ms GIF delay with 12 ms of decoding gives 88 ms. A
                    // positive framesDisplayDuration overrides this value, but the sleep happens
                    // only when the computed delay is positive.
                    if (delay > 0) {
                        Thread.sleep(framesDisplayDuration > 0 ? framesDisplayDuration : delay);
                    }
                } catch (InterruptedException e) {
                    // stopAnimation interrupted this thread; a later startAnimation runs its own
                    return;
                } catch (Exception e) {
                    logger.e("[0.4.5] Exception in decoding Gif Image view", e);
                }
            }
        } while (animating && n > 0);
    }

    public void setFramesDisplayDuration(final long framesDisplayDuration) {
        this.framesDisplayDuration = framesDisplayDuration;
    }

    /**
     * Any running animation is stopped first, even when the mime type is null and nothing new is
     * shown.
     */
    public void setFromFile(final String pathName) {
        final String mime = BannerContent.getMimeType(pathName);
        this.stopAnimation();
        if (mime == null) {
            logger.e("[0.4.0] GIfImageView file mime type came out null. Returning");
            return;
        }
        // Uses substring matching, so a mime such as "image/gif" takes the GIF branch. Other
        // "image/..." types are decoded once as an ARGB_8888 bitmap, with no thread.
        if (mime.contains("gif")) {
            try {
                this.setGif(pathName);
            } catch (final IOException e) {
                logger.e("[0.4.1] Error in calling setGif", e);
            }

        } else if (mime.contains("image")) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null for a file it cannot decode; the previously shown image then
            // stays.
            tmpBitmap = BitmapFactory.decodeFile(pathName, options);
            if (tmpBitmap != null) {
                this.setImageBitmap(tmpBitmap);
            }
        }
    }

    public void setOnFrameAvailable(final OnFrameAvailable callback) {
        frameCallback = callback;
    }

    /**
     * Called on the worker thread for each decoded frame, and it must return the bitmap to
     * display.
     */
    public interface OnFrameAvailable {
        Bitmap onFrameAvailable(Bitmap bitmap);
    }
}
