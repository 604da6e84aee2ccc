/*
 * Exposes a bridge object whose annotated methods the page's JavaScript can call. Through it the
 * page reads and writes its own preference keys, gets display metrics and request parameters,
 * submits click and custom events, opens redirect targets and shows toasts. The owner must call
 * setUnitId and setOnEngagementCloseListener before the page uses the bridge, because events are
 * tagged with the stored unit id and close() forwards to the listener.
 */
package com.greedygame.android.engagement_window;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.helper.RedirectionUrlHelper;
import com.greedygame.android.helper.SharedPrefHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.requests.EngagementRequest;
import com.greedygame.android.utilities.DisplayUtils;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.util.Map;

/**
 * Agent for js to java communication
 */
public class JavaScriptInterface {
    Logger mLogger = Logger.getLogger();
    private OnEngagementCloseListener mOnEngagementCloseListener;

    /**
     * Attached to every event except the one from the no-argument reportClick; stays null until
     * setUnitId is called.
     */
    private String mUnitId;

    @android.webkit.JavascriptInterface
    public void addKeyValue(String key, String value) {
        mLogger.d("[4.3.10] Html asks to add key " + key);
        // The "toffee" prefix keeps page keys in their own namespace inside the shared
        // preferences, which is how removeAll finds them; for example, key "score" is stored as
        // "toffeescore".
        SharedPrefHelper.getSharedPrefHelper().add("toffee" + key, value);
    }

    @android.webkit.JavascriptInterface
    public void close() {
        // Throws NullPointerException if no listener has been set yet.
        mOnEngagementCloseListener.onCloseCalled();
    }

    @android.webkit.JavascriptInterface
    public int getDeviceHeight() {
        return DisplayUtils.screenHeight;
    }

    @android.webkit.JavascriptInterface
    public int getDeviceWidth() {
        return DisplayUtils.screenWidth;
    }

    @android.webkit.JavascriptInterface
    public String getKeyValue(String key) {
        mLogger.d("[4.3.7] Html asks for key " + key);
        // Missing keys come back as an empty string instead of null.
        return SharedPrefHelper.getSharedPrefHelper().getPrefs("toffee" + key, "");
    }

    @android.webkit.JavascriptInterface
    public float getPadding() {
        // A fixed 20 dp converted to pixels for the current screen density.
        return DisplayUtils.pxFromDp(GreedyGameAgent.getAppContext(), 20);
    }

    @android.webkit.JavascriptInterface
    public String getParamValue(String key) {
        mLogger.d("[4.3.2] Html asks for key : " + key);
        return NetworkUtilities.getParams(key);
    }

    @android.webkit.JavascriptInterface
    public String getRandomId(){
        return CampaignManager.getInstance().getRandomId();
    }

    @android.webkit.JavascriptInterface
    public String getUnitId() {
        mLogger.d("[4.3.0] Html asks for key : unit_id");
        return mUnitId;
    }

    @android.webkit.JavascriptInterface
    public boolean isSDKSupported() {
        mLogger.d("[4.3.4] HTML asks isSDKSupported true");
        return true;
    }

    @android.webkit.JavascriptInterface
    public void redirect(String hit) {
        // The click is reported before any navigation, with the raw hit as its URL, so it has
        // already been submitted even if opening the target later fails.
        final EngagementRequest adClickEventReport = new EngagementRequest(RequestConstants.EventType.GG_ADCLICK);
        adClickEventReport.setUnitID(mUnitId);
        adClickEventReport.setUrl(hit);
        adClickEventReport.submit();
        Uri hitUri = Uri.parse(hit);
        String isExternal = hitUri.getQueryParameter("external");
        if ((isExternal != null && isExternal.equals("1")) || (!hit.startsWith("http") && !hit.startsWith("https"))) {

            RedirectionUrlHelper.redirect(hit);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, hitUri);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            GreedyGameAgent.getAppContext().startActivity(intent);
        }
    }

    @android.webkit.JavascriptInterface
    public void remove(String key) {
        mLogger.d("[4.3.8] Html asks to remove key " + key);
        SharedPrefHelper.getSharedPrefHelper().remove("toffee" + key);
    }

    @android.webkit.JavascriptInterface
    public void removeAll() {
        mLogger.d("[4.3.9] Html asks to remove all keys that has prefix toffee");
        // Deletes only prefixed keys and leaves the SDK's own preferences in place; each removal
        // goes through SharedPrefHelper one key at a time.
        Map<String, ?> keys = SharedPrefHelper.getSharedPrefHelper().getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            if (entry.getKey().startsWith("toffee")) {
                SharedPrefHelper.getSharedPrefHelper().remove(entry.getKey());
            }
        }
    }

    @android.webkit.JavascriptInterface
    public void reportClick() {
        // Submits a click with neither a unit id nor a URL set, unlike the overload below.
        final EngagementRequest adClickEventReport = new EngagementRequest(RequestConstants.EventType.GG_ADCLICK);
        adClickEventReport.submit();
        mLogger.d("[4.3.1] ReportClick() triggered from HTML");
    }

    @android.webkit.JavascriptInterface
    public void reportClick(String amazonClickUrl) {
        final EngagementRequest adClickEventReport = new EngagementRequest(RequestConstants.EventType.GG_ADCLICK.toString());
        adClickEventReport.setUnitID(mUnitId);
        adClickEventReport.setUrl(amazonClickUrl);
        adClickEventReport.submit();
        mLogger.d("[4.3.3] ReportClick(hit) triggered from HTML " + amazonClickUrl);
    }

    @JavascriptInterface
    public void reportEvent(String reportEvent) {
        // Null or empty payloads are dropped without submitting anything.
        if (!StringUtils.isNullOrEmpty(reportEvent)) {
            EngagementRequest request = new EngagementRequest(RequestConstants.EventType.CUSTOM.toString());
            request.setUnitID(mUnitId);
            request.setPayloadEvent(reportEvent);

            request.submit();
            mLogger.d("[4.3.6] ReportEvent " + reportEvent);
        }

    }

    /**
     * The listener is replaced, not added to; only the latest one receives close().
     */
    public void setOnEngagementCloseListener(OnEngagementCloseListener mOnEngagementCloseListener) {
        this.mOnEngagementCloseListener = mOnEngagementCloseListener;
    }

    public void setUnitId(String unitId) {
        this.mUnitId = unitId;
    }

    @android.webkit.JavascriptInterface
    public void showToast(String toastMessage) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(toastMessage)) {
            mLogger.d("[4.3.5] Toasted message " + toastMessage);
            Toast.makeText(GreedyGameAgent.getAppContext(), toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

}
