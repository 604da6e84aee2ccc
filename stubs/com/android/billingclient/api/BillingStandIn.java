// Stand-in for the Play Store's side of Google Play Billing: this game's product catalogue and the purchases that
// the player has paid for. The stand-in's purchase flow never pays; only a test's own call to pay() adds a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingStandIn {

    static final Map<String, ProductDetails> CATALOGUE = new HashMap<>();
    public static final List<Purchase> PAID = new ArrayList<>();
    private static int orders;

    static {
        inApp("coins_100", "100 Coins", "A pouch of 100 coins", "₹20.00");
        inApp("coins_500", "500 Coins", "A chest of 500 coins", "₹80.00");
        inApp("remove_ads", "Remove Ads", "Play without ads", "₹150.00");
        subscription("vip_monthly", "VIP Monthly", "Double rewards, renewed each month", "₹99.00");
        subscription("vip_yearly", "VIP Yearly", "Double rewards, renewed each year", "₹899.00");
    }

    private static void inApp(String id, String title, String description, String price) {
        CATALOGUE.put(id, new ProductDetails(id, BillingClient.ProductType.INAPP, title, description,
                new ProductDetails.OneTimePurchaseOfferDetails(price), null));
    }

    private static void subscription(String id, String title, String description, String price) {
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        offers.add(new ProductDetails.SubscriptionOfferDetails(id + "-base", price));
        CATALOGUE.put(id, new ProductDetails(id, BillingClient.ProductType.SUBS, title, description, null, offers));
    }

    /** A test's own call: the player has paid for this catalogue product. */
    public static Purchase pay(String productId) {
        Purchase purchase = new Purchase(productId, CATALOGUE.get(productId).getProductType(),
                "token-" + productId + "-" + (++orders));
        PAID.add(purchase);
        return purchase;
    }

    static Purchase find(String purchaseToken) {
        for (Purchase purchase : PAID) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
