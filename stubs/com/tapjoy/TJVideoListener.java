// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): told of a video's start, end and errors.
package com.tapjoy;

public interface TJVideoListener {

    void onVideoStart();

    void onVideoComplete();

    void onVideoError(int statusCode);
}
