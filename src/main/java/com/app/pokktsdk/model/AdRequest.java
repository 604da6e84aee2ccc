package com.app.pokktsdk.model;

import com.app.pokktsdk.AdConfig;

/**
 * Initializes object with all the parameter to make an Ad request to network. Network holds the latest network details and adConfig contains
 * the parameters used to make an ad request.
 */

public class AdRequest
{

  private Network network;
  private AdConfig adConfig;
  /**
   * Not set by the constructor, so a request is non-caching (false) until setCaching(true) is
   * called.
   */
  private boolean isCaching;

  /**
   * Constructor to initialize the request parameter object required to make an Ad Request
   * 
   * @param network
   *          contains the whole info of the network details
   * @param adConfig
   *          contains the parameters passing to the ad call
   */
  public AdRequest(final Network network, final AdConfig adConfig)
  {
    // Both references are stored as passed. Null is not rejected here.
    this.network = network;
    this.adConfig = adConfig;
  }

  public AdConfig getAdConfig()
  {
    return adConfig;
  }

  public Network getNetwork()
  {
    return network;
  }

  public boolean isCaching()
  {
    return isCaching;
  }

  public void setAdConfig(AdConfig adConfig)
  {
    this.adConfig = adConfig;
  }

  public void setCaching(boolean isCaching)
  {
    this.isCaching = isCaching;
  }

  public void setNetwork(Network network)
  {
    this.network = network;
  }

}
