package com.greedygame.android.adhead;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.utilities.DisplayUtils;
import com.greedygame.android.utilities.FileUtils;

import org.json.JSONObject;

/**
 * BannerContent holds the size and position of the float ad view together with its
 * click URL and local image path.
 * It computes the width, height and position values used by the FloatUnitLayout from the
 * unit's JSON configuration.
 */
public class BannerContent {

    /**
     * Integer values height and width for the final float ad view, in pixels.
     * When the configuration has no size, 100dp is used for each.
     */
    private int height, width;

    /**
     * X and Y values of the ad view are stored as integers
     * These determine the top-left co-ordinates of the float ad on the device screen
     * Based on these values, the LayoutParams of the adview are adjusted accordingly
     */
    private int unitX, unitY;

    /**
     * Logger object to log messages to logcat
     */
    private Logger logger;

    /**
     * URL to which the ad takes you when the ad is clicked
     */
    private String webUrl;

    /**
     * The unitID for which the current {@link BannerContent} instance is created
     */
    private String mUnitId;

    /**
     * Path to the banner's image on the device
     */
    private String localPath;
    /**
     * Boolean value which represents whether the float banner is external or not
     */
    private boolean isExternal;

    /**
     * Default Constructor.
     */
    public BannerContent() {

        // Placeholder of 1x1 px at the origin, used until a fetched content replaces it. The unit
        // id, URL and local path stay null.
        this.height = 1;
        this.width = 1;
        this.unitX = 0;
        this.unitY = 0;
        logger = Logger.getLogger();
        logger.d("[0.1.0] Banner content default constructor called");
    }

    /**
     * The overloaded constructor which takes the unit ID and the unit configuration to create
     * a new BannerContent object
     *
     * @param unitId     Unit Id of the alert to be fetched
     * @param unitConfig Configuration of the placement
     */
    public BannerContent(String unitId, JSONObject unitConfig) {
        this.mUnitId = unitId;
        logger = Logger.getLogger();
        logger.d("[0.1.0] Banner Content overloaded constructor call ");

        // optString gives an empty string when "url" is absent, so webUrl is never null here, and
        // such a unit counts as external below.
        webUrl = unitConfig.optString("url");
        localPath = unitConfig.optString("localpath", "");
        Context ctx = GreedyGameAgent.getAppContext();

        // Both keys must be present. With only one of them, the banner falls back to a 100dp
        // square.
        if (unitConfig.has("width") && unitConfig.has("height")) {

            int widthDp = unitConfig.optInt("width");
            int heightDp = unitConfig.optInt("height");
            logger.d("[0.1.1] Banner Content received height : " + heightDp + ", width : " +
                    widthDp + " from json supplied");

            // Sizes are given in dp and rounded to whole pixels.
            this.width = Math.round(DisplayUtils.pxFromDp(ctx, widthDp));
            this.height = Math.round(DisplayUtils.pxFromDp(ctx, heightDp));
        } else {
            this.width = Math.round(DisplayUtils.pxFromDp(ctx, 100));
            this.height = Math.round(DisplayUtils.pxFromDp(ctx, 100));
        }

        logger.d("[0.1.2] BannerContent initialized with height: " + this.height
                + ", width: " + this.width + " after computation");

        // x and y are percentages of the screen size and give the banner's center. For example, x
        // = 50 on a 1080 px wide screen gives 540. The cast truncates, so 33.3 gives 359.
        if (unitConfig.has("x") && unitConfig.has("y")) {
            double xPercent = unitConfig.optDouble("x");
            double yPercent = unitConfig.optDouble("y");

            logger.d("[0.1.3] Banner Context has retrieved a value of x: " + xPercent + ", y : " +
                    yPercent + " from the json supplied");

            this.unitX = (int) (DisplayUtils.screenWidth * xPercent * 0.01);
            this.unitY = (int) (DisplayUtils.screenHeight * yPercent * 0.01);

            // The center is clamped so the whole banner stays on screen. A 200 px banner on a 1080
            // px screen keeps its center within 100..980. The minimum is applied last, so a banner
            // wider than the screen is pinned to the left or top edge.
            int maxAllowedX = DisplayUtils.screenWidth - width / 2;
            int minAllowedX = width / 2;
            int maxAllowedY = DisplayUtils.screenHeight - height / 2;
            int minAllowedY = height / 2;

            this.unitX = (unitX <= maxAllowedX) ? unitX : maxAllowedX;
            this.unitX = (unitX >= minAllowedX) ? unitX : minAllowedX;
            this.unitY = (unitY <= maxAllowedY) ? unitY : maxAllowedY;
            this.unitY = (unitY >= minAllowedY) ? unitY : minAllowedY;

        }
        // The center becomes the top-left margin. Without x and y the center stays at 0,0, so the
        // margins are -width/2 and -height/2.
        this.unitX = unitX - width / 2;
        this.unitY = unitY - height / 2;
        logger.d("[0.1.4] Banner content unitX: " + this.unitX + ", unitY: " + this.unitY);

        // The banner is external when the URL carries external=1, or when it is not an http(s)
        // URL, including an empty one. An opaque URL such as "tel:123" has no query to read.
        Uri uri = Uri.parse(webUrl);
        String external = uri.isHierarchical() ? uri.getQueryParameter("external") : null;
        if ((external != null && external.equals("1")) || !webUrl.startsWith("http") && !webUrl.startsWith("https")) {
            this.isExternal = true;
        } else {
            this.isExternal = false;
        }
        logger.d("[0.1.5] Banner content external status : " + isExternal);
    }

    /**
     * Returns the mimetype of the file whose filename is passed to this function
     *
     * @param localPath Local path of the file
     * @return String mime type of the file
     */
    public static String getMimeType(String localPath) {
        // MimeTypeMap keys are lower-case extensions. An unknown extension yields null.
        String extension = FileUtils.getExtension(localPath);
        Logger.getLogger().i("[0.1.6] Mime type extension : " + extension);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * Returns the height of the current BannerContent
     *
     * @return int height of the banner
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns the localPath of the banner
     *
     * @return String Local path of the banner's file
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Returns the unit ID of the current {@link BannerContent}
     *
     * @return the unit id as a String
     */
    public String getUnitId() {
        return mUnitId;
    }

    /**
     * Returns the web URL of the current BannerContent
     *
     * @return The webUrl of the {@link BannerContent}
     */
    public String getWebUrl() {
        return webUrl;
    }

    /**
     * Returns the width
     *
     * @return width of the banner
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the adjusted value of X (from left of the screen) to be used by the
     * {@link FloatUnitLayout}
     *
     * @return the left margin after adjusting it for the half of the original width
     */
    public int getX() {
        return unitX;
    }

    /**
     * Returns the adjusted value of Y(from top of the screen) to be used by the
     * {@link FloatUnitLayout}
     *
     * @return the top margin after adjusting it for the half of the original height
     */
    public int getY() {
        return unitY;
    }

    /**
     * Returns the boolean value isExternal which represents whether a banner is external or not.
     * external here refers to whether an ad's click redirects to the URL (true)
     * or opens the engagement window (false)
     *
     * @return whether the corresponding unit ID's float banner is external
     */

    public boolean isExternal() {
        return isExternal;
    }

    /**
     * <p>Updates the internal positional values of the X and Y location of the banner
     * </p>
     *
     * @param x int value which represents the <code>X</code> position of the center of
     *          the banner.
     * @param y int value which represents the <code>Y</code> position of the center of
     *          the banner.
     */
    public void setPosition(int x, int y) {
        // Takes the center and stores the top-left corner, without the on-screen clamping done in
        // the constructor. For example, x = 300 with width 200 gives 200.
        this.unitX = x - width / 2;
        this.unitY = y - height / 2;
    }

}
