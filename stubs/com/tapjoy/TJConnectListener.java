// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): told whether connect succeeded.
package com.tapjoy;

public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}
