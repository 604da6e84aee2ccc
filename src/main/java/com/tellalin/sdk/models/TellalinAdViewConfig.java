/*
 * Collects ad player settings the game chooses, on top of the ad config it extends, so one object
 * carries both. Each setter stores its argument as given, without checks. A setting left unset
 * keeps the Java default: false, 0 or null.
 */
package com.tellalin.sdk.models;

import com.app.pokktsdk.AdConfig;

/**
 * How the ad player looks and behaves. The back-button setting is the ad config's own, which the SDK's
 * interstitial reads; TellalinAds puts it into the ad config of each screen's ad.
 */
public class TellalinAdViewConfig extends AdConfig {

    /**
     * The skip settings and the confirmation fields below are stored independently, so
     * confirmation texts are kept even when skipping is off.
     */
    private boolean shouldAllowSkip;
    /**
     * Any int is accepted here, negatives included.
     */
    private int defaultSkipTime;
    private String skipConfirmMessage;
    private boolean shouldSkipConfirm;
    private boolean audioEnabled;
    private boolean shouldCollectFeedback;
    private String skipConfirmYesLabel;
    private String skipConfirmNoLabel;
    private String skipTimerMessage;
    /**
     * Null until set; no default text is substituted in this class.
     */
    private String incentiveMessage;
    private boolean shouldAllowMute;

    public void setShouldAllowSkip(boolean shouldAllowSkip) {
        this.shouldAllowSkip = shouldAllowSkip;
    }

    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    public void setSkipConfirmMessage(String skipConfirmMessage) {
        this.skipConfirmMessage = skipConfirmMessage;
    }

    public void setShouldSkipConfirm(boolean shouldSkipConfirm) {
        this.shouldSkipConfirm = shouldSkipConfirm;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setShouldCollectFeedback(boolean shouldCollectFeedback) {
        this.shouldCollectFeedback = shouldCollectFeedback;
    }

    public void setSkipConfirmYesLabel(String skipConfirmYesLabel) {
        this.skipConfirmYesLabel = skipConfirmYesLabel;
    }

    public void setSkipConfirmNoLabel(String skipConfirmNoLabel) {
        this.skipConfirmNoLabel = skipConfirmNoLabel;
    }

    public void setSkipTimerMessage(String skipTimerMessage) {
        this.skipTimerMessage = skipTimerMessage;
    }

    public void setIncentiveMessage(String incentiveMessage) {
        this.incentiveMessage = incentiveMessage;
    }

    public void setShouldAllowMute(boolean shouldAllowMute) {
        this.shouldAllowMute = shouldAllowMute;
    }
}
