/*
 * Picks the view class from the file's MIME type: a type containing "gif" gets an animated
 * GGGifImageView, and any other type, including an empty or unknown one, gets a static
 * GGImageView.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.content.Context;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.FileUtils;

public class GGImageFactory {

    public AbstractImageView getView(Context context, String filePath, String unitId) {
        String mime = FileUtils.getMimeType(filePath);
        if (!TextUtils.isEmpty(mime) && mime.contains("gif")) {
            GGGifImageView ggGifImageView = new GGGifImageView(context, filePath, unitId);
            // Each view is returned only when its isInDisplay() check passes; otherwise the caller
            // receives null and must handle it.
            if (ggGifImageView.isInDisplay()) {
                return ggGifImageView;
            } else {
                return null;
            }
        } else {
            GGImageView ggImageView = new GGImageView(context, filePath, unitId);
            if (ggImageView.isInDisplay()) {
                return ggImageView;
            } else {
                return null;
            }
        }

    }
}
