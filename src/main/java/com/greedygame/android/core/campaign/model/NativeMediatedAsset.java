/*
 * Holds the text, image URLs and tracker settings of a mediated native ad. The constructor fills
 * every field except the privacy URL, which stays null until setPrivacyIconUrl is called. The
 * tracker config defaults to a new MediationTrackerConfig, and the constructor keeps that default
 * when given null. setTrackerConfig has no such check.
 */
package com.greedygame.android.core.campaign.model;

import com.greedygame.android.core.mediation.MediationTrackerConfig;

public class NativeMediatedAsset {

    private String cta, title, description, image, icon, privacyUrl, redirectionUrl;
    /**
     * Keeps getTrackerConfig non-null unless null is passed to setTrackerConfig.
     */
    private MediationTrackerConfig trackerConfig = new MediationTrackerConfig();

    /**
     * Parameters come in the order icon, image, description, not the order of the fields, so
     * callers must pass them in this order.
     */
    public NativeMediatedAsset(String cta, String title, String icon, String image, String description, String redirectionUrl, MediationTrackerConfig trackerConfig) {
        this.cta = cta;
        this.title = title;
        this.icon = icon;
        this.image = image;
        this.description = description;
        this.redirectionUrl = redirectionUrl;
        if (trackerConfig != null) {
            this.trackerConfig = trackerConfig;
        }
    }

    public void setCTA(String cta) {
        this.cta = cta;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.description = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setRedirectionUrl(String url) {
        this.redirectionUrl = url;
    }

    /**
     * Unlike the constructor, this stores null as given.
     */
    public void setTrackerConfig(MediationTrackerConfig trackerConfig) {
        this.trackerConfig = trackerConfig;
    }

    public void setPrivacyIconUrl(String url) {
        this.privacyUrl = url;
    }

    public MediationTrackerConfig getTrackerConfig() {
        return trackerConfig;
    }

    public String getCTA() {
        return cta;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public String getPrivacyIconUrl() {
        return privacyUrl;
    }
}
