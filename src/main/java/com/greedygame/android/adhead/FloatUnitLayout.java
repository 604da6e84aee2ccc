package com.greedygame.android.adhead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.greedygame.android.R;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.engagement_window.EngagementWindowManager;
import com.greedygame.android.exceptions.AgentInitNotCalledException;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.helper.RedirectionUrlHelper;
import com.greedygame.android.helper.ReportEventHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.utilities.StringUtils;

import java.lang.ref.WeakReference;

/**
 * <p>This class implements the methods of {@link com.greedygame.android.adhead.IFloatUnit}
 * to enforce what is to be done when any unit is called<br>
 * </p>
 * <p>It also handles the onTouch event for the floatAd which animates the view by scaling it down and up
 * <code>onTouchListener</code> is contained in this class
 * </p>
 * <p>
 * <code>onBannerClick</code> is another instance variable which contains what action is to be taken when the
 * floating ad is clicked
 * </p>
 *
 * <p>
 * This class also contains methods which help in<br><ul>
 * <li>Fetching the content from the <code>DungeonMaster</code>
 * <li>Removing all the float ad views from the screen
 * <li>Generating the default layout params of the float ad
 * <li>Showing the engagement window upon a request
 * </ul>
 * </p>
 *
 * @see com.greedygame.android.adhead.IFloatUnit
 * @see com.greedygame.android.adhead.FloatUnitLayout#mOnTouchListener
 * @see com.greedygame.android.adhead.FloatUnitLayout#onBannerClick
 */
@SuppressLint("ViewConstructor")
public class FloatUnitLayout extends FrameLayout implements IFloatUnit {

    /**
     * <p>
     * <code>mBannerView</code> shows the banner's image.
     * </p>
     * <p>
     * <code>isPressed</code> tracks whether the banner is currently pressed, so that the press
     * animation is started and reversed only once
     * </p>
     * <p>String <code>mUnitId</code> is a String representation of the unitID of the current
     * FloatAd
     * </p>
     * <p>
     * <code>diX</code> and <code>diY</code> store the requested position of the banner's center.
     * They are only applied when greater than zero
     * </p>
     * <p>
     * <code>isOverride</code> decides whether this particular FloatAd keeps its own LayoutParams
     * or gets the default ones computed from the banner content
     * </p>
     */
    private GifImageView mBannerView;
    private boolean isPressed;
    private String mUnitId;
    private int diX, diY;
    private boolean isOverride;

    /**
     * Instance of {@link BannerContent} that stores the current banner's uri and other configurations
     */
    private BannerContent mBannerContent;
    /**
     * Click URL of the banner. It is captured from mBannerContent in updateBanner or
     * showEngagementWindow and used by both click paths.
     */
    private String mBannerUrl;
    /**
     * The Logger object to log the messages into logCat
     */
    private final Logger mLogger;
    /**
     * The layoutParams object which contains the values to be used by this layout
     */
    private final FrameLayout.LayoutParams mParams;

    /**
     * <code>onTouchListener</code> works as follows:
     * <li><code>ACTION_DOWN</code>: If the banner is not already pressed, it animates the view by loading an
     * animation from <i>R.anim.scale_down</i>
     * <li><code>ACTION_UP</code>: If the banner is pressed, it clears the animation and plays
     * <i>R.anim.scale_up</i>
     * <br>The event is not consumed, so the click is still delivered to
     * {@link com.greedygame.android.adhead.FloatUnitLayout#onBannerClick}
     *
     * @see com.greedygame.android.adhead.FloatUnitLayout#onBannerClick
     */
    private final OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // isPressed stops a repeated ACTION_DOWN from restarting the scale-down, and
                    // stops ACTION_UP from scaling up a view that was never scaled down.
                    if (!isPressed) {
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down);
                        // Fill-after keeps the view scaled down after the animation ends, until
                        // ACTION_UP plays scale_up.
                        anim.setFillAfter(true);
                        FloatUnitLayout.this.startAnimation(anim);
                        isPressed = true;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    if (isPressed) {

                        FloatUnitLayout.this.clearAnimation();
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up);
                        anim.setFillAfter(true);
                        FloatUnitLayout.this.startAnimation(anim);
                        isPressed = false;
                    }

                    break;

            }

            return false;
        }
    };

    /**
     * This listener defines what should be done when a user clicks the float ad.
     * If the banner content for the current mUnitId is <code>external</code>, the click is reported
     * and the user is redirected to the banner's URL.
     * Otherwise, it starts the {@link com.greedygame.android.adhead.GGAdHeadActivity} with an intent
     * carrying these extras<br>
     * <li><code>localpath</code>: The local path of the banner's image
     * <li><code>url</code>: the click URL of the banner
     * <li><code>unitId</code>: Unit id
     * <li><code>mActivityName</code>: The name of the activity from which the ad is called
     * </p>
     *
     */
    View.OnClickListener onBannerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is reported before redirecting. mBannerUrl is the URL captured when the
            // content was last loaded; it is not read again here.
            if (mBannerContent != null && mBannerContent.isExternal()) {
                //Report the event
                ReportEventHelper.getInstance().reportFloatAdEvents(RequestConstants.EventType.GG_ADCLICK, mUnitId);
                mLogger.d("[0.2.8] Float Ad ggadclick external redirect");
                RedirectionUrlHelper.redirect(mBannerUrl);
            } else {
                startAdHeadActivity();
            }
        }
    };

    /**
     * Default Constructor to intialize all the instance variables. Mainly used to initialize the Logger instance
     *
     * @param context The Context from which this method is called
     */
    public FloatUnitLayout(Context context) {
        super(context);
        // One LayoutParams object is reused for every banner. updateBanner overwrites its size,
        // gravity and margins unless isOverride is set.
        mParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLogger = Logger.getLogger();
        // Placeholder content so that mBannerContent is not null before the first fetch.
        mBannerContent = new BannerContent();
        mLogger.i("[0.2.0] FloatAdLayout with context created");
    }

    /**
     * <p> This overloaded method takes a String <code>unitId</code> and the position
     * (<code>diX</code>, <code>diY</code>) at which the banner's center should be placed.
     * </p>
     * <p>
     * It loads the banner content of the unit from the {@link com.greedygame.android.sql.DungeonMaster}
     * for the active theme and updates the banner view if the content has a local image.
     * </p>
     */
    private void fetchFloatUnit(String unitId, int diX, int diY)
            throws AgentInitNotCalledException {

        mLogger.i("[1.3.3] Float Ad called with unit : " + unitId);

        // Fails before any lookup when the agent has no application context.
        if (GreedyGameAgent.getAppContext() == null) {
            throw new AgentInitNotCalledException();
        }
        // Shown banners come from the active theme, whereas showEngagementWindow reads the
        // incoming theme.
        mBannerContent = DungeonMaster.getInstance().getBannerContent(CampaignManager.getInstance().getActiveTheme(), unitId);
        // Without content the old banner view is removed and cleared, but visibility and mUnitId
        // keep their previous values.
        if (mBannerContent == null) {
            if (mBannerView != null) {
                this.removeView(mBannerView);
                mBannerView.clear();
                mBannerView = null;
            }
            mLogger.i("[1.3.3] Float Ad with unit : " + unitId + " no bannercontent found, not able to display ");
        } else {
            // Hidden while the view is swapped, so the old image never appears at the new
            // position. updateBanner shows it again.
            setVisibility(GONE);
            mUnitId = unitId;
            this.diX = diX;
            this.diY = diY;
            mLogger.d("[0.2.3] Float Ad called with unit : " + mUnitId + " to be placed at diX : " + diX
                    + ", diY : " + diY);
            // The old view is dropped so that updateBanner builds a new one and attaches the touch
            // listener to it.
            if (mBannerView != null) {
                this.removeView(mBannerView);
                mBannerView.clear();
                mBannerView = null;
            }

            // With an empty local path nothing is drawn, and the layout stays GONE.
            if (mBannerContent != null && !StringUtils.isNullOrEmpty(mBannerContent.getLocalPath())) {
                mLogger.d("[0.2.5] Float Ad has new unit id : " + unitId + " with (" + diX + "," + diY
                        + "),  earlier unit was : " + mBannerContent.getUnitId());
                updateBanner();

            } else if (mBannerContent != null && StringUtils.isNullOrEmpty(mBannerContent.getLocalPath())) {
                mLogger.i("[0.2.6] Float Ad unit : " + unitId + " has not been found");
            }
        }
    }

    /**
     * localpath and unitId come from mBannerContent while url comes from mBannerUrl, so both must
     * be set from the same content before this runs.
     */
    private void startAdHeadActivity () {
        Intent intent = new Intent(getContext(), GGAdHeadActivity.class);
        intent.putExtra("localpath", mBannerContent.getLocalPath());
        intent.putExtra("url", mBannerUrl);
        intent.putExtra("unitId", mBannerContent.getUnitId());
        intent.putExtra("mActivityName",
                GreedyGameAgent.getInstance().getActivityName());
        getContext().startActivity(intent);
    }
    /**
     * <p>Updates the Banner with the image file in the local path of the banner content.
     * In addition to this, it gets the Web URL (click URL) from the bannerContent object.
     * The banner view is created if needed and its layout parameters are set
     * according to the values obtained from the banner content
     * </p>
     * <p>
     * The view is set <code>Visible</code> only if the banner content's unit id is equal to the current unit id
     * </p>
     */
    private void updateBanner() {

        setVisibility(GONE);

        // The banner view is built on the application context, not on this view's own context.
        WeakReference<Context> ctx =
                new WeakReference<Context>(getContext().getApplicationContext());

        // The touch listener is attached only when the view is created. The click listener and
        // image are set on every update.
        if (mBannerView == null) {
            mBannerView = new GifImageView(ctx.get());
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mBannerView, parms);
            mBannerView.setOnTouchListener(mOnTouchListener);
        }

        mBannerView.setFromFile(mBannerContent.getLocalPath());
        mBannerView.setOnClickListener(onBannerClick);
        mBannerUrl = mBannerContent.getWebUrl();

        // Non-external banners tag the engagement instance for their URL with the current unit id
        // before any click.
        if (!mBannerContent.isExternal()) {
            mLogger.d("[0.2.1] Float ad with unit : " + mUnitId + " does not have external banner. " +
                    "Customizing engagement window");
            EngagementWindowManager.getInstance().getEngagementInstance(mBannerUrl)
                    .setUnitID(mUnitId);
        }


        // Values of zero or below keep the position from the content. If either value is positive,
        // both are applied, so (300, -1) centers the banner at y = -1.
        if (diX > 0 || diY > 0) {
            mBannerContent.setPosition(diX, diY);
        }
        // With isOverride set, the caller's layout params are kept and the content's size and
        // margins are ignored.
        if (!isOverride) {
            mLogger.d("[0.2.2] Generating default alertlayout for float ad");
            mParams.width = mBannerContent.getWidth();
            mParams.height = mBannerContent.getHeight();
            // Top-start gravity makes the margins count from the top-left corner, matching getX
            // and getY.
            mParams.gravity = Gravity.START | Gravity.TOP;
            mParams.leftMargin = mBannerContent.getX();
            mParams.topMargin = mBannerContent.getY();
            setLayoutParams(mParams);
        }

        // Shown only when the loaded content belongs to the unit requested last.
        if (mBannerContent.getUnitId().equals(mUnitId))
            setVisibility(VISIBLE);
    }


    //    #########################Interface Methods#########################



    @Override
    public void fetchFloatUnit(String unitId)
            throws AgentInitNotCalledException {

        fetchFloatUnit(unitId, false);
    }

    @Override
    public void fetchFloatUnit(String unitId, boolean isOverride)
            throws AgentInitNotCalledException {

        this.isOverride = isOverride;
        // isOverride is stored before the fetch because updateBanner reads it. The values -1, -1
        // keep the position from the content.
        fetchFloatUnit(unitId, -1, -1);
    }

    /**
     * This method removes the float ad from the screen:
     * - Hiding this layout
     * - Removing the current banner view and clearing it
     * - setting the global unitID string to a null state
     */
    @Override
    public void removeAllFloatUnits() {
        mLogger.i("[0.2.7] Remove ad call for unit : " + mUnitId);
        setVisibility(GONE);
        if (mBannerView != null) {
            this.removeView(mBannerView);
            mBannerView.clear();
            mBannerView = null;
        }
        // mBannerContent and mBannerUrl are left as they were.
        mUnitId = null;
    }

    /**
     * Opens the engagement flow for unitId directly, as a click would, without showing a banner.
     * When unitId has content, it replaces mBannerContent and mBannerUrl, which the shown banner's
     * click also uses; without content, the shown banner keeps its own. The report and the
     * engagement tag name unitId.
     */
    public void showEngagementWindow(String unitId) {
        BannerContent bannerContent = DungeonMaster.getInstance().getBannerContent(CampaignManager.getInstance().getIncomingTheme(), unitId);

        mLogger.d("[1.3.9] Show Engagement Window Called");
        if (bannerContent == null) {
            mLogger.d("[1.3.10] float unit " + unitId+ "not available");
        } else {
            mBannerContent = bannerContent;
            mBannerUrl = mBannerContent.getWebUrl();
            if (mBannerContent != null && !StringUtils.isNullOrEmpty(mBannerContent.getLocalPath())) {
                if (!mBannerContent.isExternal()) {
                    mLogger.d("[0.2.1] Float ad with unit : " + unitId + " does not have external banner. " +
                            "Customizing engagement window");
                    EngagementWindowManager.getInstance().getEngagementInstance(mBannerUrl)
                            .setUnitID(unitId);
                }
            }
            // The redirect or activity runs even when the content has no local path. Only the
            // engagement tagging needs one.
            if (mBannerContent.isExternal()) {
                //Report the event
                ReportEventHelper.getInstance().reportFloatAdEvents(RequestConstants.EventType.GG_ADCLICK, unitId);
                mLogger.d("[1.3.11] Float Ad ggadclick external redirect");
                RedirectionUrlHelper.redirect(mBannerUrl);
            } else {
                startAdHeadActivity();
            }
            mLogger.d("[1.3.10] float unit " + unitId+ "directly opening engagement window");
        }
    }

}
