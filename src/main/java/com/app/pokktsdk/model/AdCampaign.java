/*
 * Holds the fields of one parsed ad response as a Serializable bean that callers fill through
 * setters and read through getters. Every string field starts as an empty string and both maps
 * start empty, so an unset value reads as "" rather than null; only calendarEventInfo starts null.
 * Skip and vc also accept strings, which are parsed and, on bad input, logged while the previous
 * value is kept. Banner and video file names are resolved on demand through FileUtils.getFileName,
 * keyed by the attached network's name.
 */
package com.app.pokktsdk.model;

import android.content.Context;

import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class which holds all the information attained post successful ad response
 */
public class AdCampaign implements Serializable
{

  /**
   * Fixed version id for Java serialization; changing it makes instances serialized under the old
   * id fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  private String offerId = "";
  private String campaignId = "";
  private String offerTitle = "";
  private String campaignDescription = "";
  private String campaignFormUrl = "";
  private String videoTime = "";
  private String maxLead = "";
  private String videoType = "";
  private String campSuccessLimit = "";
  private String adId = "";
  private String trackId = "";
  private String bannerSrc = "";
  private String bannerClickUrl = "";
  private String videoClickUrl = "";
  private String contentTargetingId = "";
  private int backButtonDisableFlag = 0;
  /**
   * Skip time in whole seconds; the String setter converts "hh:mm:ss" input, keeping only the
   * seconds part when hours and minutes are zero.
   */
  private int skip = 0;
  private float vc = 0;
  private boolean isGratified = false;
  private String expiryDays = "";
  private String surveyUrl = "";
  private FollowUpType followUpType = FollowUpType.NONE;
  private String surveyFallbackUrl = "";
  private int surveyPrefetchProgress = 100;
  /**
   * Starts as an empty Network so getBannerUrl and getVideoUrl can call network.getName() before
   * setNetwork runs; passing null to setNetwork makes both throw NullPointerException.
   */
  private Network network = new Network();
  private String moatPartnerId = "";
  private HashMap<String, String> moatAdIds = new HashMap<String, String>();
  private String interstitialCreative = "";
  private String branding = "";
  private String customSkipMessage = "";
  private int allowMute = 0;
  private int allowSkipConfirm = 0;
  private String skipConfirmYesLabel = "";
  private String skipConfirmNoLabel = "";
  private String skipTimerMessage = "";
  private String incentiveMessage = "";
  private int gratificationTime = 0;
  private String gratificationMessage = "";
  /**
   * Starts as an empty map; getTrackers and setTrackers hand over the map itself, so changes made
   * through either reference are seen by the campaign.
   */
  private Map<String, List<String>> trackers = new HashMap<String, List<String>>();
  /**
   * The only reference field with no initial value, so getCalendarEventInfo returns null until it
   * is set.
   */
  private CalendarEventInfo calendarEventInfo;

  /**
   * Converts an "hh:mm:ss" string to seconds but accepts only a zero hour and minute: "00:00:15"
   * gives 15, "00:01:05" logs and gives 0, and "1:30" (two parts) gives 0. A non-numeric part
   * throws NumberFormatException to the caller.
   */
  private int parseSkipTime(String time)
  {
    // Trimming the whole string and then each part lets padded input such as " 00 : 00 : 20 "
    // still parse to 20.
    time = time.trim();
    String[] s = time.split(":");
    if (s.length == 3)
    {
      int hour = Integer.parseInt(s[0].trim());
      int min = Integer.parseInt(s[1].trim());
      int sec = Integer.parseInt(s[2].trim());
      if (hour == 0 && min == 0)
      {
        return sec;
      }
      // Any nonzero hour or minute lands here and falls through to return 0 instead of being
      // converted to seconds.
      Logger.d("Skip time is coming in minutes and hours .. fix it .. " + time);
    }
    return 0;
  }

  public String getAdId()
  {
    return adId;
  }

  public int getAllowMute()
  {
    return allowMute;
  }

  public int getAllowSkipConfirm()
  {
    return allowSkipConfirm;
  }

  public int getBackButtonDisableFlag()
  {
    return backButtonDisableFlag;
  }

  public String getBannerClickUrl()
  {
    return bannerClickUrl;
  }

  public String getBannerSrc()
  {
    return bannerSrc;
  }

  /**
   * Delegates to FileUtils.getFileName with bannerSrc, the caller's error message, false and the
   * network name; any PokktException it raises passes straight to the caller.
   */
  public String getBannerUrl(Context context, String errMsg) throws PokktException
  {
    return FileUtils.getFileName(context, this.bannerSrc, errMsg, false, network.getName());
  }

  public String getBranding()
  {
    return branding;
  }

  public CalendarEventInfo getCalendarEventInfo()
  {
    return calendarEventInfo;
  }

  public String getCampaignDescription()
  {
    return campaignDescription;
  }

  public String getCampaignFormUrl()
  {
    return campaignFormUrl;
  }

  public String getCampaignId()
  {
    return campaignId;
  }

  public String getCampSuccessLimit()
  {
    return campSuccessLimit;
  }

  public String getContentTargetingId()
  {
    return contentTargetingId;
  }

  public String getCustomSkipMessage()
  {
    return customSkipMessage;
  }

  public String getExpiryDays()
  {
    return expiryDays;
  }

  public FollowUpType getFollowUpType()
  {
    return followUpType;
  }

  public String getGratificationMessage()
  {
    return gratificationMessage;
  }

  public int getGratificationTime()
  {
    return gratificationTime;
  }

  public String getIncentiveMessage()
  {
    return this.incentiveMessage;
  }

  public String getInterstitialCreative()
  {
    return interstitialCreative;
  }

  public String getMaxLead()
  {
    return maxLead;
  }

  public HashMap<String, String> getMoatAdIds()
  {
    // Returns the stored map itself, not a copy, so callers that modify it change this campaign.
    return moatAdIds;
  }

  public String getMoatPartnerId()
  {
    return moatPartnerId;
  }

  public Network getNetwork()
  {
    return network;
  }

  public String getOfferId()
  {
    return offerId;
  }

  public String getOfferTitle()
  {
    return offerTitle;
  }

  public int getSkip()
  {
    return skip;
  }

  public String getSkipConfirmNoLabel()
  {
    return skipConfirmNoLabel;
  }

  public String getSkipConfirmYesLabel()
  {
    return skipConfirmYesLabel;
  }

  public String getSkipTimerMessage()
  {
    return skipTimerMessage;
  }

  public String getSurveyFallbackUrl()
  {
    return surveyFallbackUrl;
  }

  public int getSurveyPrefetchProgress()
  {
    return surveyPrefetchProgress;
  }

  public String getSurveyUrl()
  {
    return surveyUrl;
  }

  public String getTrackId()
  {
    return trackId;
  }

  public Map<String, List<String>> getTrackers()
  {
    return trackers;
  }

  /**
   * @return the vc
   */
  public float getVc()
  {
    return vc;
  }

  public String getVideoClickUrl()
  {
    return videoClickUrl;
  }

  public String getVideoTime()
  {
    return videoTime;
  }

  public String getVideoType()
  {
    return videoType;
  }

  public String getVideoUrl(Context context, String errMsg) throws PokktException
  {
    // Resolves the video file from campaignFormUrl, using the same FileUtils.getFileName call and
    // arguments as getBannerUrl apart from the source string.
    return FileUtils.getFileName(context, this.campaignFormUrl, errMsg, false, network.getName());
  }

  public boolean isBannerAvailable()
  {
    // True only when bannerSrc passes PokktUtils.hasValue and has more than six characters:
    // "a.png" (5) gives false, while a seven-character value that passes hasValue gives true.
    return PokktUtils.hasValue(bannerSrc) && bannerSrc.length() > 6;
  }

  /**
   * @return the isGratified
   */
  public boolean isGratified()
  {
    return isGratified;
  }

  public void setAdId(String adId)
  {
    this.adId = adId;
  }

  public void setAllowMute(int allowMute)
  {
    this.allowMute = allowMute;
  }

  public void setAllowSkipConfirm(int allowSkipConfirm)
  {
    this.allowSkipConfirm = allowSkipConfirm;
  }

  public void setBackButtonDisableFlag(int backButtonDisableFlag)
  {
    this.backButtonDisableFlag = backButtonDisableFlag;
  }

  public void setBannerClickUrl(String bannerClickUrl)
  {
    this.bannerClickUrl = bannerClickUrl;
  }

  public void setBannerSrc(String bannerSrc)
  {
    this.bannerSrc = bannerSrc;
  }

  public void setBranding(String branding)
  {
    this.branding = branding;
  }

  public void setCalendarEventInfo(CalendarEventInfo calendarEventInfo)
  {
    this.calendarEventInfo = calendarEventInfo;
  }

  public void setCampaignDescription(String campaignDescription)
  {
    this.campaignDescription = campaignDescription;
  }

  public void setCampaignFormUrl(String campaignFormUrl)
  {
    this.campaignFormUrl = campaignFormUrl;
  }

  public void setCampaignId(String campaignId)
  {
    this.campaignId = campaignId;
  }

  public void setCampSuccessLimit(String campSuccessLimit)
  {
    this.campSuccessLimit = campSuccessLimit;
  }

  public void setContentTargetingId(String contentTargetingId)
  {
    this.contentTargetingId = contentTargetingId;
  }

  public void setCustomSkipMessage(String customSkipMessage)
  {
    this.customSkipMessage = customSkipMessage;
  }

  public void setExpiryDays(String expiryDays)
  {
    this.expiryDays = expiryDays;
  }

  public void setFollowUpType(FollowUpType followUpType)
  {
    this.followUpType = followUpType;
  }

  public void setGratificationMessage(String gratificationMessage)
  {
    this.gratificationMessage = gratificationMessage;
  }

  public void setGratificationTime(int gratificationTime)
  {
    this.gratificationTime = gratificationTime;
  }

  /**
   * @param isGratified
   *          the isGratified to set
   */
  public void setGratified(boolean isGratified)
  {
    this.isGratified = isGratified;
  }

  public void setIncentiveMessage(String incentiveMessage)
  {
    this.incentiveMessage = incentiveMessage;
  }

  public void setInterstitialCreative(String interstitialCreative)
  {
    this.interstitialCreative = interstitialCreative;
  }

  public void setMaxLead(String maxLead)
  {
    this.maxLead = maxLead;
  }

  public void setMoatAdIds(HashMap<String, String> moatAdIds)
  {
    this.moatAdIds = moatAdIds;
  }

  public void setMoatPartnerId(String moatPartnerId)
  {
    this.moatPartnerId = moatPartnerId;
  }

  public void setNetwork(Network network)
  {
    this.network = network;
  }

  public void setOfferId(String offerId)
  {
    this.offerId = offerId;
  }

  public void setOfferTitle(String offerTitle)
  {
    this.offerTitle = offerTitle;
  }

  public void setSkip(int skip)
  {
    this.skip = skip;
  }

  /**
   * Parses skip from text: a string with a colon goes to parseSkipTime, any other value passing
   * hasValue goes to Integer.parseInt ("30" gives 30), and a value failing PokktUtils.hasValue
   * resets skip to 0.
   */
  public void setSkip(String skip)
  {
    try
    {
      // A null argument is ignored and leaves the previous skip unchanged, unlike a value failing
      // hasValue, which resets it to 0.
      if (skip != null)
      {
        if (PokktUtils.hasValue(skip))
        {
          // parse time to seconds
          if (skip.contains(":"))
          {
            this.skip = parseSkipTime(skip);
          }
          else
          {
            this.skip = Integer.parseInt(skip);
          }
        }
        else
        {
          this.skip = 0;
        }
      }
    }
    catch (Exception e)
    {
      // Parse failures, such as "abc" or "00:xx:10", are only logged here, and skip keeps whatever
      // it held before the call.
      Logger.printStackTrace(e);
    }
  }

  public void setSkipConfirmNoLabel(String skipConfirmNoLabel)
  {
    this.skipConfirmNoLabel = skipConfirmNoLabel;
  }

  public void setSkipConfirmYesLabel(String skipConfirmYesLabel)
  {
    this.skipConfirmYesLabel = skipConfirmYesLabel;
  }

  public void setSkipTimerMessage(String skipTimerMessage)
  {
    this.skipTimerMessage = skipTimerMessage;
  }

  public void setSurveyFallbackUrl(String surveyFallbackUrl)
  {
    this.surveyFallbackUrl = surveyFallbackUrl;
  }

  public void setSurveyPrefetchProgress(int surveyPrefetchProgress)
  {
    this.surveyPrefetchProgress = surveyPrefetchProgress;
  }

  public void setSurveyUrl(String surveyUrl)
  {
    this.surveyUrl = surveyUrl;
  }

  public void setTrackId(String trackId)
  {
    this.trackId = trackId;
  }

  public void setTrackers(Map<String, List<String>> trackers)
  {
    this.trackers = trackers;
  }

  /**
   * @param vc
   *          the vc to set
   */
  public void setVc(float vc)
  {
    this.vc = vc;
  }

  /**
   * Parses vc with Float.parseFloat, so "2.5" stores 2.5; a null argument is ignored and leaves
   * the previous value.
   */
  public void setVc(String vc)
  {
    try
    {
      if (vc != null)
      {
        this.vc = Float.parseFloat(vc);
      }
    }
    catch (Exception e)
    {
      // A non-numeric string such as "abc" throws NumberFormatException, which is logged here
      // while vc keeps its old value.
      Logger.printStackTrace(e);
    }
  }

  public void setVideoClickUrl(String videoClickUrl)
  {
    this.videoClickUrl = videoClickUrl;
  }

  public void setVideoTime(String videoTime)
  {
    this.videoTime = videoTime;
  }

  public void setVideoType(String videoType)
  {
    this.videoType = videoType;
  }

}
