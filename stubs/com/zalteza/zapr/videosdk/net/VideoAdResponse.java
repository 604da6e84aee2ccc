// Stand-in for zapr's video ad SDK (the ad service is not rebuilt): the ad server's answer, with its ad markup.
package com.zalteza.zapr.videosdk.net;

public class VideoAdResponse {

    public String adm;

    public VideoAdResponse(String adm) {
        this.adm = adm;
    }
}
