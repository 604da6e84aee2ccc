/*
 * Enumerates tracking events, each pairing a fixed integer code with a description string read
 * through getValue and getDescription. The constants carry no behaviour of their own, and those
 * two getters are the only members exposed.
 */
package com.app.pokktsdk.enums;

/**
 * Enum to convert ENUM_VALUE to strings which will be used for tracking purpose.
 */
public enum TellalinEvents
{
  /**
   * Codes run from 0 to 30 in declaration order, but VIDEO_EVENT_PAUSE carries -1, so getValue()
   * differs from ordinal() for it (ordinal 31); several constants have an empty description.
   */
  VIDEO_EVENT_REQUEST_SUCCESS(0, ""), VIDEO_EVENT_FIRSTQUARTILE(1, "firstQuartile"), VIDEO_EVENT_MIDPOINT(2, "midpoint"), VIDEO_EVENT_THIRDQUARTILE(3,
      "thirdQuartile"), VIDEO_EVENT_COMPLETE(4, "complete"), VIDEO_EVENT_CLOSED(5, "close"), VIDEO_EVENT_IMPRESSION(6, "Impression"), VIDEO_EVENT_START(7,
      "start"), VIDEO_EVENT_BANNER_CLICK(8, "CompanionClickTracking"), VIDEO_EVENT_VIEW_CLICK(9, "ClickTracking"), VIDEO_EVENT_REQUEST_FAILURE(10, ""), VIDEO_EVENT_PLAY_BUTTON_CLICK(
      11, "playButtonClick"), VIDEO_EVENT_PLAY_ERROR(12, "playError"), VIDEO_EVENT_FILE_ERROR(13, "fileError"), VIDEO_EVENT_SKIP(14, "skip"), APP_INSTALLED_SUCCESS(
      15, ""), VIDEO_EVENT_DSP_REQUESTED(16, ""), VIDEO_EVENT_DSP_INVALID_RESPONSE(17, ""), VIDEO_EVENT_OPENRTB_DSP_REQUESTED(18, ""), VIDEO_EVENT_OPENRTB_DSP_DEFAULTED(
      19, ""), OFFER_WALL_VISIT(20, ""), CALENDAR_EVENT_ADDED(21, "calenderAdded"), SURVEY_SHOWN_EVENT(22, "surveyCreativeView"), SERVER_GRATIFICATION_CALLED(
      23, ""), IN_APP_PURCHASE(24, ""), SURVEY_FETCH_EVENT(25, "surveyFetch"), VIDEO_EVENT_MUTE(26, "mute"), VIDEO_EVENT_UNMUTE(27, "unmute"), VIDEO_EVENT_CREATIVE_VIEW(
      28, "creativeView"), VIDEO_EVENT_AD_AVAILABLE(29, ""), VIDEO_EVENT_GRATIFICATION(30, "adGratify"), VIDEO_EVENT_PAUSE(-1, "pause");

  /**
   * Set once by the constructor and never changed afterwards, since no setter exists, so each
   * constant's pair stays fixed.
   */
  private int value;
  private String description = "";

  private TellalinEvents(int value, String description)
  {
    this.value = value;
    this.description = description;
  }

  public String getDescription()
  {
    return description;
  }

  public int getValue()
  {
    return value;
  }
}
