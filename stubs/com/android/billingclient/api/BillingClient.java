// Stand-in for Google Play Billing's client (a billing service, not rebuilt). It answers unpaid: connecting succeeds,
// product details come from BillingStandIn's catalogue, the purchase flow never takes a payment, and the only owned
// purchases are those that a test's own call to BillingStandIn.pay puts in. Each call answers at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play Billing's build() refuses a missing purchases-updated listener; this stub builds
         * with null.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Play Billing connects asynchronously; this stub marks itself ready and reports OK at once,
     * on the caller's thread.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = BillingStandIn.CATALOGUE.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /** The purchase sheet opens and the player leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        BillingFlowParams.SubscriptionUpdateParams update = params.subscriptionUpdateParams;
        System.out.println("[Billing] purchase sheet: " + item.productDetails.getProductId()
                + (item.offerToken != null ? " (offer " + item.offerToken + ")" : "")
                + (update != null ? " replacing " + update.oldPurchaseToken + " (mode " + update.replacementMode + ")" : "")
                + "; closed unpaid");
        // The cancel reaches the purchases-updated listener before this method returns OK, whereas
        // Play Billing reports the outcome later.
        purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : BillingStandIn.PAID) {
            if (purchase.productType.equals(params.productType)) {
                owned.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = BillingStandIn.find(params.purchaseToken);
        BillingStandIn.PAID.remove(purchase);
        listener.onConsumeResponse(new BillingResult(purchase != null ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = BillingStandIn.find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED));
    }
}
