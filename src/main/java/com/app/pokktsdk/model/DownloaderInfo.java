/*
 * Bundles the inputs for one download: the campaign, its offer id and expiry text, the download
 * type, the URL, the AdConfig and a connection timeout. It is a plain mutable holder with no
 * validation; fields other than the timeout stay null until their setter runs.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.enums.DownloadType;

/**
 * Holds the download configs.
 */
public class DownloaderInfo
{
  /**
   * Defaults to 15000 when setConnectTimeOut is never called; it is the only field given a
   * starting value.
   */
  private int connectTimeOut = 15000;
  private AdCampaign campaign;
  private DownloadType downLoadType;
  private String url;
  private String offerId;
  private String expiryDays;
  private AdConfig adConfig;

  public AdConfig getAdConfig()
  {
    return adConfig;
  }

  public AdCampaign getCampaign()
  {
    return campaign;
  }

  public int getConnectTimeOut()
  {
    return connectTimeOut;
  }

  public DownloadType getDownLoadType()
  {
    return downLoadType;
  }

  public String getExpiryDays()
  {
    return expiryDays;
  }

  public String getOfferId()
  {
    return offerId;
  }

  public String getUrl()
  {
    return url;
  }

  public void setAdConfig(AdConfig adConfig)
  {
    this.adConfig = adConfig;
  }

  public void setCampaign(AdCampaign campaign)
  {
    this.campaign = campaign;
  }

  public void setConnectTimeOut(int connectTimeOut)
  {
    this.connectTimeOut = connectTimeOut;
  }

  public void setDownLoadType(DownloadType downLoadType)
  {
    this.downLoadType = downLoadType;
  }

  public void setExpiryDays(String expiryDays)
  {
    this.expiryDays = expiryDays;
  }

  public void setOfferId(String offerId)
  {
    this.offerId = offerId;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

}
