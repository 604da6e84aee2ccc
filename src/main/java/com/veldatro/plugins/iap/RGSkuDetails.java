/*
 * Copies a product's identity and texts, and picks one display price from whichever offer kind the
 * product has.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * One product's details as the game's scripts read them (sent as JSON): a subscription's price is that of its
 * first offer's first pricing phase, the offer that a purchase takes.
 */
public class RGSkuDetails {
    public String productId;
    public String type;
    public String title;
    public String description;
    public String price;

    public RGSkuDetails(ProductDetails details) {
        productId = details.getProductId();
        type = details.getProductType();
        title = details.getTitle();
        description = details.getDescription();
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        // A one-time offer wins over subscription offers. A product with neither leaves price
        // null.
        if (details.getOneTimePurchaseOfferDetails() != null) {
            price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        } else if (offers != null && !offers.isEmpty()) {
            // The first phase of the first offer is taken as it is. Where an introductory phase is
            // listed first, that phase's price is the one sent.
            price = offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        }
    }
}
