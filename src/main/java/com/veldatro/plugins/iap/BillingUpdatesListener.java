/*
 * One listener receives every kind of billing result, one method per request type. Each method
 * pairs its data with the response code, so success and failure arrive through the same call.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Results of RGIAPManager's requests, each with its billing response code.
 */
public interface BillingUpdatesListener {

    void onPurchaseUpdated(List<Purchase> purchases, int billingResponse, String productId);

    void onSkuQueryComplete(List<ProductDetails> list, int responseCode);

    void onPurchaseHistoryResponse(List<Purchase> list, int responseCode);

    void onConsumeComplete(String productSKU, String purchaseToken, int responseCode);

    void onQueryAlreadyOwnedItemComplete(List<Purchase> list, int responseCode);
}
