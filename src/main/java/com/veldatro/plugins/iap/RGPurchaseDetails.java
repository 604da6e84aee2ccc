/*
 * Flattens a billing purchase into three public fields and serialises them with Gson.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

/**
 * One purchase as the game's scripts read it (sent as JSON); isPurchased is false for a product that is not owned, whose
 * purchase failed or is still pending.
 */
public class RGPurchaseDetails {
    public String productId;
    public String purchaseToken;
    public boolean isPurchased;

    /**
     * Used for a product with no purchase: the token stays null and isPurchased false.
     */
    public RGPurchaseDetails(String productId) {
        this.productId = productId;
    }

    public RGPurchaseDetails(Purchase purchase) {
        this(RGIAPManager.getProductIdFromPurchase(purchase));
        purchaseToken = purchase.getPurchaseToken();
        // Only PURCHASED counts; a pending purchase keeps its token but reads as not purchased.
        isPurchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    public String toJsonString() {
        // Gson writes the public fields under their names, so renaming a field changes the JSON
        // the scripts read.
        return new Gson().toJson(this);
    }
}
