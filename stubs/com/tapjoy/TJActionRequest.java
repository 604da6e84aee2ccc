// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): a purchase or reward the content asks the app for.
package com.tapjoy;

public interface TJActionRequest {
}
