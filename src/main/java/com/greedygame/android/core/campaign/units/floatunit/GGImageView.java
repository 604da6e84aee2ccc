/*
 * Shows one still image decoded from a file; it starts no thread, so clear() has nothing to
 * release.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

public class GGImageView extends AbstractImageView {

    private static final String TAG = "GGImgV";

    private String mUnitId;
    private Bitmap tmpBitmap;

    public GGImageView(Context context, String filePath, String unitId) {
        super(context, filePath, unitId);
    }

    public GGImageView(Context context, AttributeSet attrs, String filePath, String unitId) {
        super(context, attrs, filePath, unitId);
    }

    @Override
    boolean setImage(String filePath) {
        // ARGB_8888 asks for four bytes per pixel with alpha, so a 200 by 100 image takes about
        // 80,000 bytes.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null when the file is missing or cannot be decoded; that case returns
        // false without calling setImageBitmap, so the view keeps what it showed before.
        tmpBitmap = BitmapFactory.decodeFile(filePath, options);
        if (tmpBitmap != null) {
            setImageBitmap(tmpBitmap);
            return true;
        } else {
            return false;
        }
    }

    @Override
    void clear() {

    }
}
