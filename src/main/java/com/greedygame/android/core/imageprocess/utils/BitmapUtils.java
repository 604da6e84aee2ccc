/*
 * Draws the source into a new ARGB_8888 bitmap of the requested size, stretching each axis
 * separately with bitmap filtering on.
 */
package com.greedygame.android.core.imageprocess.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int width, int height) {

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final float scaleX = (float) width / (float) bitmapToScale.getWidth();

        final float scaleY = (float) height / (float) bitmapToScale.getHeight();

        final float pX = (float) width / 2.0F;

        final float pY = (float) height / 2.0F;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, pX, pY);

        Canvas canvas = new Canvas(newBitmap);

        canvas.setMatrix(scaleMatrix);

        // The source is centred on the pivot, so scaling about that pivot maps its edges to the
        // target edges; e.g. 100x50 into 200x200 is placed at (50,75), then scaled by 2 and 4,
        // giving 0 to 200 on both axes. Odd source sizes lose half a pixel to integer division.
        canvas.drawBitmap(bitmapToScale, pX - (bitmapToScale.getWidth() / 2), pY - (bitmapToScale.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

        return newBitmap;
    }
}
