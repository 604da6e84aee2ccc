package com.greedygame.android.core.campaign.units.floatunit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.greedygame.android.commons.utilities.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Custom ImageView to display an animated GIF.
 */
public class GGGifImageView extends AbstractImageView implements Runnable {

    private static final String TAG = "GifImgV";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFrameAvailable frameCallback = null;
    private Thread animationThread;
    private GifDecoder gifDecoder;
    private Bitmap tmpBitmap;
    private boolean animating;
    private long framesDisplayDuration = -1;
    private String mUnitId;
    private boolean shouldClear;
    private static final int STATUS_OK = 0;
    private static final int DEFAULT_BYTE_SIZE = 1024;

    public GGGifImageView(Context context, String filePath, String unitId) {
        super(context, filePath, unitId);
    }

    public GGGifImageView(Context context, AttributeSet attrs, String filePath, String unitId) {
        super(context, attrs, filePath, unitId);
    }

    final private Runnable updateResults = new Runnable() {
        @Override
        public void run() {
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                setImageBitmap(tmpBitmap);
            }
        }
    };

    /**
     * Cleanup runnable to free up resources
     */
    final private Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            // Clean up the temporary bitmap if created(to avoid memory leaks)
            tmpBitmap = null;
            // Clean up gif decoder if it exists(to avoid memory leaks)
            gifDecoder = null;
            // Clean up the animation thread(to avoid memory leaks)
            animationThread = null;
            shouldClear = true;
        }
    };

    /**
     * Reads the file from the file path and renders the Gif Image on canvas
     */
    boolean setImage(String filePath) {
        // A null path returns false before stopAnimation, so any GIF already playing keeps
        // running.
        if (filePath == null) {
            return false;
        }

        // Clear the previous GIF if any exists
        stopAnimation();

        try {
            return analyzeFile(filePath);
        } catch (IOException e) {
            Logger.d(TAG, "[ERROR] Error in calling setGif" + e.getMessage());
        }
        return false;
    }

    /**
     * Reads the Gif from the filepath
     */
    private boolean analyzeFile(String filePath) throws IOException {
        boolean success;

        // Read the GIF file to byte array
        File file = new File(filePath);

        byte[] bytes = new byte[(int) file.length()];

        FileInputStream f = new FileInputStream(file);

        ByteArrayOutputStream bos = new ByteArrayOutputStream(DEFAULT_BYTE_SIZE);

        byte buf[] = new byte[DEFAULT_BYTE_SIZE];


        // Read entire file and then convert that in to byte array
        int cnt;
        // Reads in 1024-byte chunks until read returns -1. An empty file yields an empty array,
        // which is passed to the decoder as is.
        try {
            while ((cnt = f.read(buf)) >= 0) {
                bos.write(buf, 0, cnt);
            }
        } finally {
            f.close();
        }
        bytes = bos.toByteArray();

        gifDecoder = new GifDecoder();
        try {
            // Only status 0 counts as success. Any other status returns false without starting the
            // animation and leaves this decoder assigned.
            int status = gifDecoder.read(bytes);
            Logger.d(TAG, "Gif status: " + status);
            if (status == STATUS_OK) {
                success = true;
            } else {
                Logger.d(TAG, "Gif decoding not success. So image will not be rendered");
                return false;
            }
        } catch (OutOfMemoryError e) {
            // The decoder is dropped on these failures so canStart stays false and no animation
            // thread can run against it.
            gifDecoder = null;
            Logger.e(TAG, "GIFImageView is out of memory " + e.toString());
            return false;
        } catch (NullPointerException e) {
            gifDecoder = null;
            Logger.e(TAG, "GIFImageView is probably being given a corrupted gif " + e.toString());
            return false;
        }

        gifDecoder.advance();

        if (success) {
            // Start the animation
            startAnimation();
        }

        return success;
    }

    /**
     * Starts the animation thread if the conditions are met.
     */
    private void startAnimationThread(byte[] buf) {
        if (canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    public long getFramesDisplayDuration() {
        return framesDisplayDuration;
    }

    /**
     * A positive value replaces every frame's own delay. Zero or negative, including the default
     * -1, keeps the GIF timings.
     */
    public void setFramesDisplayDuration(long framesDisplayDuration) {
        this.framesDisplayDuration = framesDisplayDuration;
    }

    /**
     * Starts the animation and creates a new thread to render the gif
     */
    private void startAnimation() {
        // Must be set before canStart, which requires animating to be true.
        animating = true;
        if (canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    /**
     * Returns true/false if the animation is running
     *
     * @return the animation status
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * Stops animation from running and sets the animating status to false
     */
    private void stopAnimation() {
        // interrupt wakes the thread out of Thread.sleep, where run returns. Clearing animating
        // also ends the frame loop between frames.
        animating = false;
        if (animationThread != null) {
            animationThread.interrupt();
            animationThread = null;
        }
    }

    /**
     * Stops animation from running and sets the animating status to false
     */
    public void clear() {
        // Stop the animation
        animating = false;
        // The cleanup is posted to the main handler, so the fields are nulled later on the UI
        // thread, not here.
        shouldClear = true;

        // Interrupt the thread
        stopAnimation();

        // Execute the runnable that clean up all the resources
        handler.post(cleanupRunnable);
    }

    /**
     * Checks if the animation can be started or not. The conditions include
     * <p/>
     * 1. animating flag is true
     * 2. The gif Decoder is not null
     * 3. The animation thread is null
     *
     * @return The status to start the gif animation
     */
    private boolean canStart() {
        // Allows one animation thread per view: a non-null animationThread blocks a second start
        // until stopAnimation clears it.
        return animating && gifDecoder != null && animationThread == null;
    }

    /**
     * Width of the gif frame
     *
     * @return The width of the Gif frame
     */
    public int getGifWidth() {
        // Needs a successful setImage first, because gifDecoder is null before that, after a
        // failed decode and after cleanup.
        return gifDecoder.getWidth();
    }

    /**
     * Height of the gif frame
     *
     * @return The height of the Gif frame
     */
    public int getGifHeight() {
        return gifDecoder.getHeight();
    }

    /**
     * Runnable method for the animation thread
     */
    public void run() {
        // The decoder is read once, before the check below, as the cleanup that clear() posts
        // nulls the field on the main thread.
        final GifDecoder decoder = gifDecoder;
        // If clear() ran before this thread got going, it cleans up and exits without using the
        // decoder.
        if (shouldClear) {
            // Direct return from the method as view has been cleared in the meanwhile
            handler.post(cleanupRunnable);
            return;
        }
        // The frame count is read once. Frames 0 to n-1 are then replayed in a loop until
        // animating turns false.
        int n = decoder.getFrameCount();

        // Replay the frames from the start until the animation is stopped
        while (true) {
            for (int i = 0; i < n && animating; i++) {
                long decodeTime = 0;
                try {
                    long startTime = System.nanoTime();
                    tmpBitmap = decoder.getNextFrame();
                    // Decode time in ms is later subtracted from the frame delay. For example, a
                    // 100 ms delay with 30 ms of decoding sleeps 70 ms.
                    decodeTime = (System.nanoTime() - startTime) / 1000000;
                    // Let any listeners know about the frame-data
                    if (null != frameCallback) {
                        // Runs on the animation thread, not the UI thread. The returned bitmap
                        // replaces the decoded frame.
                        tmpBitmap = frameCallback.onFrameAvailable(tmpBitmap);
                    }
                    if (!animating || null == handler) {
                        break;
                    }
                    // Post the runnable action
                    handler.post(updateResults);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // A frame that fails to decode is logged and skipped. The decoder still
                    // advances to the next frame.
                    Logger.d(TAG, "[ERROR] Exception while decoding gif" + e.getMessage());
                } catch (IllegalArgumentException e) {
                    Logger.d(TAG, "[ERROR] Illegal Argument while decoding gif" + e.getMessage());
                }
                if (!animating) {
                    break;
                }
                decoder.advance();
                int delay = (int) (decoder.getNextDelay() - decodeTime);
                // When decoding took as long as the delay or longer, there is no sleep at all,
                // even if framesDisplayDuration is set.
                if (delay > 0) {

                    long displayDelay = (framesDisplayDuration > 0) ? framesDisplayDuration : delay;

                    try {
                        Thread.sleep(displayDelay);
                    } catch (InterruptedException e) {
                        Logger.d(TAG, "Thread interrupted to decode next Gif frame");
                        // An interrupt ends the whole animation thread, not just this frame.
                        return;
                    }
                }
            }
            if (!animating) {
                return;
            }
        }
    }

    public OnFrameAvailable getOnFrameAvailable() {
        return frameCallback;
    }

    public void setOnFrameAvailable(OnFrameAvailable cb) {
        this.frameCallback = cb;
    }

    public interface OnFrameAvailable {

        /**
         * Callback method which allows the caller to modify
         * the bitmap frame-data during run-time.
         *
         * @param bitmap The frame to modify
         * @return The updated bitmap, else the same bitmap if noop
         */
        public Bitmap onFrameAvailable(Bitmap bitmap);
    }
}
