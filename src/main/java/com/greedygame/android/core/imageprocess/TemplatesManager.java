/*
 * prepareTemplates gathers the distinct template URLs of the campaign under download and has
 * AssetManager cache them. It then renders every asset through render, which draws each JSON layer
 * with draw and reads the ad's parts through adValue. Each path ends in one listener call: failure
 * for a unit with no template, for a failed download or for a render error, otherwise success with
 * the assets whose local paths now point at the PNGs. Layers are painted in array order, so later
 * ones cover earlier ones. All dp values go through toPx with the same threshold.
 */
package com.greedygame.android.core.imageprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.campaign.Campaign;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.campaign.units.UnitData;
import com.greedygame.android.core.imageprocess.model.Layer;
import com.greedygame.android.core.imageprocess.model.OperationModel;
import com.greedygame.android.core.imageprocess.model.Padding;
import com.greedygame.android.core.imageprocess.model.Placement;
import com.greedygame.android.core.imageprocess.model.XAlignment;
import com.greedygame.android.core.imageprocess.model.YAlignment;
import com.greedygame.android.core.imageprocess.utils.BitmapUtils;
import com.greedygame.android.core.imageprocess.utils.CtaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders the unit images of a mediated campaign: each unit of the campaign under download names a
 * template (a JSON file of layers over a background colour), which is downloaded and drawn at the
 * unit's size in dp with the mediated ad's image, icon and texts, and the icon for its call to action. The image is saved beside the
 * template, named after the campaign and the unit, and becomes the unit's local path.
 */
public class TemplatesManager {

    private static final String TAG = "TmpltMngr";
    private static final String TEMPLATES_PATH = "templates" + File.separator;
    private static final String BACKGROUND = "background";
    private static final String LAYERS = "layers";
    /**
     * Passed with every dp conversion, so bitmap sizes, text sizes and stroke widths share one
     * scale.
     */
    private static final int DENSITY_THRESHOLD = 2;

    private final Context mContext;
    private final AssetManager mAssetManager;
    private final CampaignManager mCampaignManager;

    private TemplatesManager(Builder builder) {
        mContext = builder.mContext;
        mAssetManager = builder.mAssetManager;
        mCampaignManager = builder.mCampaignManager;
    }

    public void prepareTemplates(final NativeMediatedAsset nativeMediatedAsset, final TemplateListener listener) {
        // Read at call time, so the campaign must already be the one under download; nothing here
        // checks for null.
        Campaign campaign = mCampaignManager.getCampaignUnderDownload();
        final String campaignId = campaign.getId();
        final List<Asset> assetList = campaign.getAssetsList();
        List<String> templateUrls = new ArrayList<>();
        for (Asset asset : assetList) {
            String templateUrl = asset.getUnitData().getTemplateUrl();
            if (TextUtils.isEmpty(templateUrl)) {
                // One unit without a template fails the whole campaign before anything is
                // downloaded.
                listener.onTemplatePreparationFailed("Template not available for unit " + asset.getUnitData().getId());
                return;
            }
            // Units sharing a template download it once: URLs A, B, A give the list [A, B].
            if (!templateUrls.contains(templateUrl)) {
                templateUrls.add(templateUrl);
            }
        }
        // Templates go under campaignId/templates/, and render finds each one again by its URL
        // through getCachedPath.
        mAssetManager.downloadAssets(templateUrls, campaignId + File.separator + TEMPLATES_PATH, new AssetManager.CacheListener() {
            @Override
            public void onAssetsCacheSuccess() {
                try {
                    for (Asset asset : assetList) {
                        // Units are rendered in list order; on the first error the rest are
                        // skipped, and those already rendered keep their new local path.
                        File unitFile = render(campaignId, asset.getUnitData(), nativeMediatedAsset);
                        asset.setLocalPath(Uri.parse(unitFile.getAbsolutePath()));
                    }
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    Logger.d(TAG, "[ERROR] Template could not be rendered: " + e);
                    listener.onTemplatePreparationFailed("Template not rendered: " + e.getMessage());
                    return;
                }
                listener.onTemplatePreparationSuccess(assetList);
            }

            @Override
            public void onAssetsCacheFailed(String reason) {
                listener.onTemplatePreparationFailed("Template download failed: " + reason);
            }
        });
    }

    private File render(String campaignId, UnitData unitData, NativeMediatedAsset ad) throws IOException, JSONException {
        File templateFile = new File(mAssetManager.getCachedPath(unitData.getTemplateUrl()).toString());
        JSONObject template = new JSONObject(readText(templateFile));
        // The unit's size is converted from dp and rounded, with at least 1 px per side because
        // createBitmap rejects zero; a unit of 0 by 0 dp gives a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(toPx(unitData.getWidth()))),
                Math.max(1, Math.round(toPx(unitData.getHeight()))), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With no background key, the canvas is filled transparent.
        canvas.drawColor(Color.parseColor(template.optString(BACKGROUND, "#00000000")));
        JSONArray layers = template.optJSONArray(LAYERS);
        // A template without a layers array renders as its background alone.
        for (int i = 0; layers != null && i < layers.length(); i++) {
            Layer layer = new Layer(layers.getJSONObject(i));
            // A layer the ad has nothing for gives way to its fallback, if it has one.
            if (!draw(canvas, layer, ad) && layer.getFallback() != null) {
                Logger.d(TAG, "Layer " + layer.getValue() + " drawn by its fallback " + layer.getFallback().getId());
                // The fallback's own result is ignored; if it draws nothing too, the area shows
                // what the layers below left.
                draw(canvas, layer.getFallback(), ad);
            }
        }
        // The template may be a copy cached for an earlier campaign, so the name holds the campaign.
        File unitFile = new File(templateFile.getParentFile(), campaignId + "-" + unitData.getId() + ".png");
        // The stream is closed even when compress throws; PNG is lossless, so the quality of 100
        // does not change the output. Campaign c1 and unit u2 give c1-u2.png.
        try (FileOutputStream out = new FileOutputStream(unitFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return unitFile;
    }

    /**
     * @return false when the layer is not drawn: its placement has no size, or the ad lacks its
     * image or text
     */
    private boolean draw(Canvas canvas, Layer layer, NativeMediatedAsset ad) {
        Placement placement = layer.getPlacement();
        // An invalid placement draws nothing and lets the caller try the fallback.
        if (!placement.isValid()) {
            return false;
        }
        Padding padding = placement.getPadding();
        // The box is the position inset by the padding, taken as canvas pixels with no toPx call:
        // x 10, y 20, width 100, height 50 and padding 5 on every side give the box (15, 25, 105,
        // 65).
        RectF box = new RectF(placement.getPosition().getX() + padding.getLeft(),
                placement.getPosition().getY() + padding.getTop(),
                placement.getPosition().getX() + placement.getPosition().getWidth() - padding.getRight(),
                placement.getPosition().getY() + placement.getPosition().getHeight() - padding.getBottom());
        // One paint serves the colour fill, the bitmap and the text, so its colour and opacity
        // apply to all three.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.parseColor(layer.getColor()));
        OperationModel stroke = null;
        for (OperationModel operation : layer.getOperations()) {
            if ("opacity".equals(operation.getName())) {
                // Set after the colour, so it replaces the colour's own alpha; 0.5 gives
                // round(127.5) = 128. With several opacity or stroke operations, the last one
                // wins.
                paint.setAlpha(Math.round(operation.getOpacity() * 255));
            } else if ("stroke".equals(operation.getName())) {
                stroke = operation;
            }
        }
        if (Layer.TYPE_COLOR.equals(layer.getType())) {
            canvas.drawRect(box, paint);
        } else if (Layer.TYPE_IMAGE.equals(layer.getType()) || Layer.TYPE_CTA_ICON.equals(layer.getType())) {
            Bitmap image = null;
            if (Layer.TYPE_IMAGE.equals(layer.getType())) {
                String url = adValue(ad, layer.getValue());
                // decodeFile gives null when the cached file is missing or is not an image, and
                // the layer then counts as not drawn.
                image = TextUtils.isEmpty(url) ? null : BitmapFactory.decodeFile(mAssetManager.getCachedPath(url).toString());
            } else if (!TextUtils.isEmpty(ad.getCTA())) {
                // The SDK's icon for the words of the call to action, such as the download icon for "Install".
                int icon = mContext.getResources().getIdentifier(CtaUtils.getCtaIconDrawable(ad.getCTA()), "drawable", mContext.getPackageName());
                // The drawable name comes from CtaUtils; getIdentifier gives 0 when the SDK has no
                // such drawable.
                image = icon == 0 ? null : BitmapFactory.decodeResource(mContext.getResources(), icon);
            }
            // A box under 1 px on either side counts as not drawn, as does a missing image.
            if (image == null || box.width() < 1 || box.height() < 1) {
                return false;
            }
            // The image is scaled to the rounded box size and placed at the box's top-left corner.
            canvas.drawBitmap(BitmapUtils.scaleBitmap(image, Math.round(box.width()), Math.round(box.height())), box.left, box.top, paint);
        } else if (Layer.TYPE_TEXT.equals(layer.getType())) {
            String text = adValue(ad, layer.getValue());
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            // Text size is in dp, so it goes through toPx like the bitmap size.
            paint.setTextSize(toPx(layer.getTextSize()));
            // Text wider than the box is cut at the end with an ellipsis, and this shortened text
            // is what gets measured and aligned.
            CharSequence shown = TextUtils.ellipsize(text, paint, box.width(), TextUtils.TruncateAt.END);
            float textWidth = paint.measureText(shown, 0, shown.length());
            XAlignment x = placement.getAlignment().getX();
            YAlignment y = placement.getAlignment().getY();
            // For a box from 15 to 105 and text 40 wide, LEFT starts at 15, RIGHT at 65, and any
            // other alignment at 60 - 20 = 40.
            float left = x == XAlignment.LEFT ? box.left : x == XAlignment.RIGHT ? box.right - textWidth : box.centerX() - textWidth / 2;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Ascent is negative, so top minus ascent puts the glyph tops on the box top. For a
            // box from 25 to 65 with ascent -12 and descent 3, TOP gives 37, BOTTOM gives 62, and
            // any other alignment gives 45 + 4.5 = 49.5.
            float baseline = y == YAlignment.TOP ? box.top - metrics.ascent
                    : y == YAlignment.BOTTOM ? box.bottom - metrics.descent
                    : box.centerY() - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(shown, 0, shown.length(), left, baseline, paint);
        } else {
            // An unknown layer type draws nothing, so its fallback is tried.
            return false;
        }
        // The stroke is drawn over the content along the box edge; its width is in dp, and an
        // empty colour means black.
        if (stroke != null) {
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(toPx(stroke.getWidth()));
            strokePaint.setColor(Color.parseColor(TextUtils.isEmpty(stroke.getColor()) ? "#000000" : stroke.getColor()));
            canvas.drawRect(box, strokePaint);
        }
        return true;
    }

    /** The ad's part that a layer's value names. */
    private static String adValue(NativeMediatedAsset ad, String value) {
        // Any other name, including the "" a Layer gets when its value key is missing, gives null,
        // which draw treats as nothing to draw.
        switch (value) {
            case "image":
                return ad.getImage();
            case "icon":
                return ad.getIcon();
            case "title":
                return ad.getTitle();
            case "desc":
                return ad.getDesc();
            case "cta":
                return ad.getCTA();
            default:
                return null;
        }
    }

    private float toPx(float dp) {
        return DisplayHelper.dpToPxWithThreshold(mContext, dp, DENSITY_THRESHOLD);
    }

    private static String readText(File file) throws IOException {
        // The buffer is sized from the file length and filled in a loop, because read may return
        // fewer bytes than asked; the loop also stops at the end of the stream.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
        }
        // Templates are read as UTF-8.
        return new String(bytes, "UTF-8");
    }

    public interface TemplateListener {
        void onTemplatePreparationSuccess(List<Asset> assetList);

        void onTemplatePreparationFailed(String reason);
    }

    /**
     * No field is checked: all three must be set before build, since prepareTemplates and render
     * use each of them.
     */
    public static class Builder {
        private Context mContext;
        private AssetManager mAssetManager;
        private CampaignManager mCampaignManager;

        public Builder context(Context context) {
            mContext = context;
            return this;
        }

        public Builder assetManager(AssetManager assetManager) {
            mAssetManager = assetManager;
            return this;
        }

        public Builder campaignManager(CampaignManager campaignManager) {
            mCampaignManager = campaignManager;
            return this;
        }

        public TemplatesManager build() {
            return new TemplatesManager(this);
        }
    }
}
