/*
 * Wraps the billing client for one context and reports results to an optional
 * BillingUpdatesListener. Product queries fill a static product-details map, and purchase requests
 * check ownership before launching the billing flow. Purchase, acknowledge and ownership results
 * are reported through callPurchaseCompleteListener. Each request goes through
 * executeServiceRequest, which runs it at once when connected, or otherwise starts a connection
 * and runs it from the setup callback. The product id of the purchase in progress is held in a
 * field set by purchaseIAP and cleared after every purchase callback, so the listener can match a
 * result to its request. Product details and owned purchases sit in static maps shared by all
 * instances.
 */
package com.veldatro.plugins.iap;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public final class RGIAPManager implements PurchasesUpdatedListener {
    /**
     * Negative codes sent to the listener next to billing response codes; parseBillingResponse
     * gives both of them names for logging.
     */
    private static final int RESPONSE_BILLING_NOT_INITIALIZE = -2001;
    private static final int RESPONSE_SKU_LIST_EMPTY = -2000;
    private final BillingClient billingClient;
    private final Context context;
    @Nullable
    private final BillingUpdatesListener billingUpdatesListener;
    /**
     * Static and shared by every instance, keyed by product id; a later query returning the same
     * id replaces the older details. It is not final because updateProductDetailsInCache recreates
     * it when null.
     */
    private static HashMap<String, ProductDetails> productDetailsCache = new HashMap<>();
    /**
     * Keyed by the first non-empty product id of each purchase. It is filled by
     * getAlreadyOwnedItems(skuType, listener), loses an entry when a consume succeeds, and is read
     * by the static isItemAlreadyOwned and getAlreadyOwnedItemsSync.
     */
    private static final Hashtable<String, Purchase> ALREADY_OWNED_ITEMS_CACHE = new Hashtable<>();

    /**
     * Set by purchaseIAP(params, id), handed to the listener as the third argument of
     * onPurchaseUpdated, and reset to null by callPurchaseCompleteListener after each report.
     */
    private String productIdPurchaseInProgress;
    /**
     * True only after setup finished with OK, and false again after a disconnect; requests still
     * check isReady before using the client.
     */
    private boolean isServiceConnected = false;

    /**
     * The client reports new purchases to this object's onPurchasesUpdated. No connection is made
     * here; the first request starts it through executeServiceRequest.
     */
    RGIAPManager(@NonNull Context context, @Nullable BillingUpdatesListener updatesListener) {
        IAPUtil.printLog("Initializing RGIAPManager");
        this.context = context;
        this.billingUpdatesListener = updatesListener;

        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        IAPUtil.printLog("onPurchasesUpdated, Response Code:" + (billingClient != null ? parseBillingResponse(billingResult.getResponseCode()) : "Null"));
        IAPUtil.printLog("onPurchasesUpdated, productIdPurchaseInProgress: " + productIdPurchaseInProgress + ", PurchasesAreNull: " + (purchases == null));
        // The purchases list is not read: the in-progress product id is looked up with a fresh
        // purchase query, and the purchase found there is acknowledged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            try {
                isItemAlreadyOwned(productIdPurchaseInProgress, purchase -> {
                    // acknowledgePurchase returns true only for a purchase that is already
                    // acknowledged, which is reported here as ITEM_ALREADY_OWNED. Otherwise it
                    // starts the acknowledge, and its callback reports the purchase with the
                    // acknowledge result code. For a null purchase nothing is reported from here.
                    if (acknowledgePurchase(purchase, true)) {
                        callPurchaseCompleteListener(Collections.singletonList(purchase), BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // An exception while starting the ownership check is reported as no purchases with
                // this result's response code.
                RGIAPManager.this.callPurchaseCompleteListener(null, billingResult.getResponseCode());
            }
        } else {
            // Covers cancellations and errors, and also OK with a null purchase list.
            RGIAPManager.this.callPurchaseCompleteListener(null, billingResult.getResponseCode());
        }
    }

    /**
     * The runnable runs after setup finishes whatever the result; a failed setup leaves the client
     * not ready, so each request then takes its own not-ready branch.
     */
    private void startServiceConnection(@NonNull final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                IAPUtil.printLog("onBillingSetupFinished, ResultCode: " + billingResult.getResponseCode());
                isServiceConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (executeOnSuccess != null) {
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next executeServiceRequest sees false and reconnects before running its
                // request.
                isServiceConnected = false;
            }
        });
    }

    /**
     * Requests are not queued: each request made while disconnected starts its own connection and
     * runs from that connection's setup callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            // Start a connection and then execute pending request.
            startServiceConnection(runnable);
        }
    }

    /***
     * @param productList In-App SKU List
     * @param subList     Subscription SKU List
     */
    void querySKUDetails(@NonNull final List<String> productList, final List<String> subList) {

        executeServiceRequest(() -> {
            // Billing refuses an empty product list: with no in-app ids the subscriptions are queried first and
            // alone, and with no ids at all the listener gets SKU_LIST_EMPTY.
            boolean subsOnly = productList.isEmpty() && subList != null;
            // The listener still receives every product already cached, paired with the
            // SKU_LIST_EMPTY code.
            if (subsOnly && subList.isEmpty()) {
                if (billingUpdatesListener != null) {
                    billingUpdatesListener.onSkuQueryComplete(new ArrayList<>(productDetailsCache.values()), RESPONSE_SKU_LIST_EMPTY);
                }
            } else if (billingClient.isReady()) {
                List<QueryProductDetailsParams.Product> inappSKuList = new ArrayList<>();
                IAPUtil.printLog("querySKUDetails, Querying items: IAP Items Size: " + productList.size());
                // Example: productList ["a"] with subList ["s"] queries "a" as INAPP here, then
                // "s" as SUBS in the callback below. productList [] with subList ["s"] makes one
                // SUBS query for "s".
                for (String id : subsOnly ? subList : productList) {
                    inappSKuList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(subsOnly ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                            .build());
                }
                QueryProductDetailsParams.Builder queryParams = QueryProductDetailsParams.newBuilder().setProductList(inappSKuList);
                // Only the returned details enter the cache, but the listener receives the whole
                // cache, so products from earlier queries appear as well.
                billingClient.queryProductDetailsAsync(queryParams.build(), (productResult, productDetailsResultList) -> {
                    if (!subsOnly && subList != null && !subList.isEmpty()) {
                        List<QueryProductDetailsParams.Product> subSKuList = new ArrayList<>();
                        for (String id : subList) {
                            subSKuList.add(
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(id)
                                            .setProductType(BillingClient.ProductType.SUBS)
                                            .build());
                        }
                        QueryProductDetailsParams.Builder subsQueryParams = QueryProductDetailsParams.newBuilder().setProductList(subSKuList);
                        billingClient.queryProductDetailsAsync(subsQueryParams.build(), (subscriptionResult, subsDetailsList) -> {
                            // merge subscription details into the in-app result and report the in-app response code
                            productDetailsResultList.addAll(subsDetailsList);
                            updateProductDetailsInCache(productDetailsResultList);
                            CallSKUQueryCompleteCallback(productResult);
                        });
                    } else {
                        updateProductDetailsInCache(productDetailsResultList);
                        CallSKUQueryCompleteCallback(productResult);
                    }
                });
            } else if (billingUpdatesListener != null) {
                // A null result is reported as BILLING_UNAVAILABLE by
                // CallSKUQueryCompleteCallback.
                CallSKUQueryCompleteCallback(null);
            }
        });
    }

    /**
     * Reports a copy of every cached product detail, not only the ones from the latest query; a
     * null result becomes BILLING_UNAVAILABLE.
     */
    private void CallSKUQueryCompleteCallback(@Nullable BillingResult billingResult) {
        if (billingResult != null) {
            IAPUtil.printLog("querySKUDetails, onSkuDetailsResponse, Response Code:" + parseBillingResponse(billingResult.getResponseCode()));
        }
        if (billingUpdatesListener != null) {
            int code = billingResult != null ? billingResult.getResponseCode() : BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
            ArrayList<ProductDetails> skuList = productDetailsCache != null ? new ArrayList<>(productDetailsCache.values()) : null;
            billingUpdatesListener.onSkuQueryComplete(skuList, code);
        } else {
            IAPUtil.printLog("querySKUDetails, listener is null");
        }
    }

    /**
     * Needs the product's details in the cache from an earlier querySKUDetails; an unknown id is
     * reported as BILLING_UNAVAILABLE without contacting the store.
     */
    void purchaseIAP(String productId) {
        BillingFlowParams.ProductDetailsParams.Builder productsBuilder;
        final ProductDetails skuDetails = getSku(productId);
        if (skuDetails != null) {
            productsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetails);
            // Subscriptions always use the first offer; requireNonNull throws if the details carry
            // no offer list.
            if (skuDetails.getProductType().equalsIgnoreCase(BillingClient.ProductType.SUBS)) {
                // When ProductDetail is queried for subscription, there will be a list of SubscriptionOfferDetails.
                // A SubscriptionOfferDetails contains an offerToken. Pass this token to indicate the user accepts one of the subscription offers.
                String subscriptionOfferToken = Objects.requireNonNull(skuDetails.getSubscriptionOfferDetails()).get(0).getOfferToken();
                productsBuilder.setOfferToken(subscriptionOfferToken);
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(List.of(productsBuilder.build()))
                    .build();
            purchaseIAP(billingFlowParams, productId);
        } else {
            //notify purchase failed because product not found
            callPurchaseCompleteListener(null, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        }
    }

    /**
     * The id is stored before any connection work, so every callback reached from this request
     * reports under it.
     */
    void purchaseIAP(final BillingFlowParams billingFlowParams, final String productId) {
        productIdPurchaseInProgress = productId;
        executeServiceRequest(() -> {
            if (billingClient.isReady()) {
                // An owned product is reported as ITEM_ALREADY_OWNED with its purchase, and the
                // billing flow is not opened.
                isItemAlreadyOwned(productId, purchase -> {
                    if (purchase != null) { // if has already
                        callPurchaseCompleteListener(Collections.singletonList(purchase), BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
                    } else {
                        // The context passed to the constructor must be an Activity here, or the
                        // cast throws ClassCastException.
                        BillingResult responseCode = billingClient.launchBillingFlow((Activity) context, billingFlowParams);
                        IAPUtil.printLog("purchaseItem, Billing Flow Response Code:" + parseBillingResponse(responseCode.getResponseCode()));
                        // When the store itself says the item is owned, every purchase of that
                        // product's type is queried and reported; getSkuType gives "UNKNOWN" for a
                        // product that is not cached.
                        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            queryAlreadyOwnedItems(getSkuType(productId));
                        } else if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            if (billingUpdatesListener != null) {
                                callPurchaseCompleteListener(null, responseCode.getResponseCode());
                            }
                        }
                    }
                });
            } else {
                if (billingUpdatesListener != null) {
                    callPurchaseCompleteListener(null, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
                }
            }
        });
    }

    /**
     * Both products must have cached details, and a fresh query must find the old one purchased.
     * The old purchase token and the mapped replacement mode form the update params, the new
     * product's first offer is chosen, and purchaseIAP then runs its own ownership check on newSku
     * before launching.
     */
    public void upgradeOrDowngradeSubscription(final String newSku, final String oldSku, final String prorationMode) {
        IAPUtil.printLog("upgradeOrDowngradeSubscription()->>New: " + newSku + ", Old: " + oldSku + ", Proration: " + prorationMode);
        ProductDetails oldSkuDetails = getSku(oldSku);
        ProductDetails newSkuDetails = getSku(newSku);
        // Only logs; the combined check below reports the failure.
        if (newSkuDetails == null) {
            IAPUtil.printLog("upgradeOrDowngradeSubscription->>SKUDetails not found  " + newSku);
        }

        //Find a sku details
        if (oldSkuDetails != null && newSkuDetails != null) {
            // Called directly rather than through executeServiceRequest, so a client that is not
            // ready yields null here and the caller is told ITEM_NOT_OWNED.
            isItemAlreadyOwned(oldSku, purchase -> {
                if (purchase != null) {
                    BillingFlowParams.SubscriptionUpdateParams.Builder builder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                    builder.setOldPurchaseToken(purchase.getPurchaseToken());
                    builder.setSubscriptionReplacementMode(getProrationMode(prorationMode));
                    BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(newSkuDetails)
                            .setOfferToken(Objects.requireNonNull(newSkuDetails.getSubscriptionOfferDetails()).get(0).getOfferToken())
                            .build();

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(List.of(productDetailsParams))
                            .setSubscriptionUpdateParams(builder.build())
                            .build();
                    purchaseIAP(billingFlowParams, newSku);
                } else {
                    IAPUtil.printLog("upgradeOrDowngradeSubscription->>product is not purchased before " + oldSku);
                    callPurchaseCompleteListener(null, BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
                }
            });

        } else {
            IAPUtil.printLog("upgradeOrDowngradeSubscription->>skuDetails not found for " + oldSku + "or " + newSku);
            callPurchaseCompleteListener(null, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        }
    }

    /**
     * Forwards every purchase of the given type to the purchase listener, and an empty list
     * arrives as null. It does not connect: a client that is not ready is reported as
     * BILLING_NOT_INITIALIZE.
     */
    private void queryAlreadyOwnedItems(String skuType) {
        if (billingClient != null && billingClient.isReady()) {
            try {
                QueryPurchasesParams.Builder purchasesParamsBuilder = QueryPurchasesParams.newBuilder().setProductType(skuType);
                QueryPurchasesParams purchasesParams = purchasesParamsBuilder.build();
                billingClient.queryPurchasesAsync(purchasesParams, (billingResult, purchasesList) -> this.callPurchaseCompleteListener(purchasesList, billingResult.getResponseCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (billingUpdatesListener != null) {
            callPurchaseCompleteListener(null, RESPONSE_BILLING_NOT_INITIALIZE);
        }
    }

    /**
     * Hands the current subscription purchases from queryPurchasesAsync to
     * onPurchaseHistoryResponse together with the query's response code.
     */
    public void getPurchaseHistory(String skuType) {
        executeServiceRequest(() -> {
            if (billingClient.isReady()) {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                billingClient.queryPurchasesAsync(params, (billingResult, purchasesList) -> {
                    if (billingUpdatesListener != null)
                        billingUpdatesListener.onPurchaseHistoryResponse(purchasesList, billingResult.getResponseCode());
                });
            } else {
                billingUpdatesListener.onPurchaseHistoryResponse(null, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
            }
        });
    }

    void consumeItem(String productId, String purchaseToken) {
        executeServiceRequest(() -> {
            if (billingClient.isReady()) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.consumeAsync(consumeParams, (billingResult, consumedToken) -> {
                    IAPUtil.printLog("onConsumeResponse, Result Code:" + parseBillingResponse(billingResult.getResponseCode()));
                    // Removing the entry on success keeps the static isItemAlreadyOwned and
                    // getAlreadyOwnedItemsSync from still returning a consumed purchase.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) ALREADY_OWNED_ITEMS_CACHE.remove(productId);
                    if (billingUpdatesListener != null) {
                        billingUpdatesListener.onConsumeComplete(productId, consumedToken, billingResult.getResponseCode());
                    }
                });
            } else {
                billingUpdatesListener.onConsumeComplete(productId, purchaseToken, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
            }
        });
    }

    /**
     * Returns true only when the purchase is already acknowledged, and false for null. Otherwise
     * it starts an asynchronous acknowledge and returns false at once; when notify is set, the
     * callback reports the purchase with the acknowledge result code. A client that is not ready
     * is reported as BILLING_NOT_INITIALIZE whatever notify says.
     */
    private boolean acknowledgePurchase(@Nullable Purchase purchase, boolean notify) {
        if (purchase == null) {
            return false;
        }
        if (purchase.isAcknowledged()) {
            return true;
        }
        executeServiceRequest(() -> {
            if (billingClient.isReady()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    IAPUtil.printLog("acknowledgePurchase: result: " + parseBillingResponse(billingResult.getResponseCode()));
                    if (notify) {
                        callPurchaseCompleteListener(Collections.singletonList(purchase), billingResult.getResponseCode());
                    }
                });
            } else {
                callPurchaseCompleteListener(Collections.singletonList(purchase), RESPONSE_BILLING_NOT_INITIALIZE);
            }
        });
        return false;
    }

    /**
     * An empty list is turned into null, so the listener sees null for no purchases. The
     * in-progress id is cleared after every report, including those from queryAlreadyOwnedItems
     * and acknowledge.
     */
    private void callPurchaseCompleteListener(List<Purchase> purchases, int responseCode) {
        if (billingUpdatesListener != null) {
            if (purchases != null && purchases.isEmpty()) {
                purchases = null;
            }
            billingUpdatesListener.onPurchaseUpdated(purchases, responseCode, productIdPurchaseInProgress);
        } else {
            IAPUtil.printLog("purchaseCompleteListener is Null");
        }
        productIdPurchaseInProgress = null;
    }

    /**
     * Returns the cached product type, or "UNKNOWN" for an id that has not been queried;
     * isItemAlreadyOwned and queryAlreadyOwnedItems pass this value on as the query type.
     */
    public String getSkuType(String productId) {
        if (productDetailsCache != null && productDetailsCache.containsKey(productId)) {
            return Objects.requireNonNull(productDetailsCache.get(productId)).getProductType();
        }
        return "UNKNOWN";
    }

    /**
     * Returns null for an id that has not been queried or when the cache is null.
     */
    ProductDetails getSku(String skuId) {
        if (productDetailsCache != null && productDetailsCache.containsKey(skuId)) {
            return productDetailsCache.get(skuId);
        }
        return null;
    }

    public boolean isSkuExistInGlobalList(String skuId) {
        return productDetailsCache != null && productDetailsCache.containsKey(skuId);
    }

    /***
     * If items not queried before, your product list may be empty
     * @param productId product id to check in cache
     */
    private void isItemAlreadyOwned(@NonNull String productId, @NonNull AlreadyOwnedItemQueryListener queryListener) {
        try {
            if (billingClient != null && billingClient.isReady()) {
                // The purchase type is taken from the details cache, so for a product not yet
                // queried the query type is "UNKNOWN".
                QueryPurchasesParams.Builder purchasesParamsBuilder = QueryPurchasesParams.newBuilder().setProductType(getSkuType(productId));
                billingClient.queryPurchasesAsync(purchasesParamsBuilder.build(), (billingResult, purchasesList) -> {
                    // Only purchases in the PURCHASED state match, so a pending purchase counts as
                    // not owned; product ids are compared without regard to case.
                    Purchase isPurchased = getPurchasedItem(purchasesList, productId);
                    queryListener.onComplete(isPurchased);
                });
            } else {
                IAPUtil.printLog("isItemAlreadyOwned, billing is not ready");
                queryListener.onComplete(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            queryListener.onComplete(null);
        }
    }

    /**
     * Also records the returned purchases in the static owned-items cache. The listener receives
     * the raw list, or null when the client is not ready or an exception is thrown.
     */
    public void getAlreadyOwnedItems(String skuType, @NonNull AlreadyOwnedItemsQueryListener listener) {

        try {
            if (billingClient != null && billingClient.isReady()) {
                QueryPurchasesParams.Builder purchasesParamsBuilder = QueryPurchasesParams.newBuilder().setProductType(skuType);
                billingClient.queryPurchasesAsync(purchasesParamsBuilder.build(), (billingResult, purchasesList) -> {
                    updateAlreadyPurchasedItemsCache(purchasesList);
                    listener.onComplete(purchasesList);
                });
            } else {
                IAPUtil.printLog("getAlreadyOwnedItem, billing is not ready");
                listener.onComplete(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onComplete(null);
        }
    }

    public void getAlreadyOwnedItems(@NonNull AlreadyOwnedItemsQueryListener listener) {
        // Both results fill the owned-items cache, and the caller's listener receives them together.
        getAlreadyOwnedItems(BillingClient.ProductType.INAPP, inAppPurchases -> {
            // The SUBS query starts only from inside the INAPP callback, so the two queries run
            // one after the other. The combined list is never null, even when both queries return
            // null.
            getAlreadyOwnedItems(BillingClient.ProductType.SUBS, subsPurchases -> {
                List<Purchase> owned = inAppPurchases != null ? new ArrayList<>(inAppPurchases) : new ArrayList<>();
                if (subsPurchases != null) owned.addAll(subsPurchases);
                listener.onComplete(owned);
            });
        });
    }

    private void updateAlreadyPurchasedItemsCache(List<Purchase> purchases) {
        if (purchases == null) return;

        for (Purchase purchase : purchases) {
            // A purchase that covers several products is stored only under its first non-empty
            // product id.
            String key = getProductIdFromPurchase(purchase);
            // Entries are added or overwritten here; consumeItem removes a consumed one.
            ALREADY_OWNED_ITEMS_CACHE.put(key, purchase);
            IAPUtil.printLog("updateAlreadyPurchasedItemsCache->AddingItem:" + key);
        }
    }

    /**
     * Reads only the static cache without asking the store; the lookup is case-sensitive and gives
     * null for ids never cached or already consumed.
     */
    static Purchase isItemAlreadyOwned(String productId) {
        if (ALREADY_OWNED_ITEMS_CACHE.containsKey(productId)) {
            return ALREADY_OWNED_ITEMS_CACHE.get(productId);
        }
        return null;
    }

    /**
     * A null manager makes the listener receive null.
     */
    static void getAlreadyOwnedItemsAsync(RGIAPManager manager, @NonNull AlreadyOwnedItemsQueryListener listener) {
        if (manager != null) {
            manager.getAlreadyOwnedItems(listener);
        } else {
            listener.onComplete(null);
        }
    }

    /**
     * Keeps each cached purchase that has any product whose cached type matches, compared without
     * case. The set prevents a purchase from being added twice when several of its products match;
     * the order of the returned list is not defined.
     */
    private List<Purchase> getAlreadyOwnedItemsSync(String skuType) {
        Set<Purchase> resultPurchase = new HashSet<>();
        Collection<Purchase> list = ALREADY_OWNED_ITEMS_CACHE.values(); // iterate all purchases list.items.

        for (Purchase purchase : list) {
            List<String> skuListFromPurchase = purchase.getProducts();
            for (String sku : skuListFromPurchase) {
                if (getSkuType(sku).equalsIgnoreCase(skuType))
                    resultPurchase.add(purchase);
            }
        }

        return new ArrayList<>(resultPurchase);
    }

    /**
     * The manager must be non-null, or this call throws NullPointerException.
     */
    static List<Purchase> getAlreadyOwnedItems(RGIAPManager manager, String skuType) {
        return manager.getAlreadyOwnedItemsSync(skuType);
    }

    /**
     * Returns the first purchased entry that names the product, or null.
     */
    private static Purchase getPurchasedItem(List<Purchase> purchases, String productId) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                for (String product : purchase.getProducts()) {
                    if (product.equalsIgnoreCase(productId)) {
                        return purchase;
                    }
                }
            }
        }
        return null;
    }

    public static void updateProductDetailsInCache(List<ProductDetails> productDetailsList) {
        if (productDetailsList != null) {
            // The logged cache size is taken before the new details are added.
            IAPUtil.printLog(String.format(Locale.ENGLISH, "updateProductDetailsInCache, Updating Product Count:%d, Total Product in Cache:%d", productDetailsList.size(), productDetailsCache.size()));
            for (ProductDetails details : productDetailsList) {
                updateProductDetailsInCache(details);
            }
        }
    }

    /**
     * Replaces any earlier details stored under the same product id.
     */
    public static void updateProductDetailsInCache(ProductDetails skuDetails) {
        if (productDetailsCache == null) productDetailsCache = new HashMap<>();
        productDetailsCache.put(skuDetails.getProductId(), skuDetails);
        IAPUtil.printLog(String.format("updateProductDetailsInCache, ProductId:%s, Type:%s", skuDetails.getProductId(), skuDetails.getProductType()));
    }

    /**
     * Returns the first non-null, non-empty product id, or null for a null purchase or one with no
     * usable id.
     */
    public static String getProductIdFromPurchase(Purchase purchase) {
        if (purchase != null) {
            List<String> skuList = purchase.getProducts();
            for (String sku : skuList) {
                if (sku != null && !sku.isEmpty())
                    return sku;
            }
        }
        return null;
    }

    /**
     * Used only to build log text; codes not listed here become "UNKNOWN".
     */
    static String parseBillingResponse(int responseCode) {

        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            case RESPONSE_SKU_LIST_EMPTY:
                return "SKU_LIST_EMPTY";
            case RESPONSE_BILLING_NOT_INITIALIZE:
                return "BILLING_NOT_INITIALIZE";
            default:
                return "UNKNOWN";
        }
    }

    // Maps a proration mode name to a subscription replacement mode value
    private static int getProrationMode(String prorationMode) {
        // The name is uppercased, so matching ignores case; any name not listed here maps to 0.
        return switch (prorationMode.toUpperCase()) {
            case "IMMEDIATE_WITHOUT_PRORATION" -> 3; // WITHOUT_PRORATION
            case "IMMEDIATE_AND_CHARGE_PRORATED_PRICE" -> 2; // CHARGE_PRORATED_PRICE
            case "DEFERRED" -> 6; // DEFERRED
            case "IMMEDIATE_WITH_TIME_PRORATION" -> 1; // WITH_TIME_PRORATION
            default -> 0;
        };
    }

}
