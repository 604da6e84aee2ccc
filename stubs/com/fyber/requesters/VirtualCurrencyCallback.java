// Stand-in for the Fyber SDK (an ad service, not rebuilt): told of the virtual currency a rewarded video earned.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {

    void onSuccess(VirtualCurrencyResponse response);

    void onError(VirtualCurrencyErrorResponse response);
}
