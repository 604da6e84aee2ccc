// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): told of currency the user earned.
package com.tapjoy;

public interface TJEarnedCurrencyListener {

    void onEarnedCurrency(String currencyName, int amount);
}
