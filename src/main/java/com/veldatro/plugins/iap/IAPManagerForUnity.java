/*
 * Bridges Unity scripts and RGIAPManager: the static entry points take a Context plus strings from
 * Unity, lazily create one shared bridge and manager, and forward queries, purchases, consumes and
 * restores. Results come back through the BillingUpdatesListener callbacks, which wrap billing
 * data in RGPurchaseDetails or RGSkuDetails, serialize it with Gson into a flat string map, and
 * send it to the RGBillingClient game object under a named method. isItemAlreadyPurchased returns
 * its JSON directly, and getAlreadyPurchasedItems both returns and sends it. Product details from
 * every query build up in one static map, so each product report includes products seen in earlier
 * queries.
 */
package com.veldatro.plugins.iap;

import android.content.Context;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldatro.plugins.utilities.UnityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IAPManagerForUnity implements BillingUpdatesListener {
    private static final String FUNCTION_NAME_ALREADY_PURCHASE_QUERY_COMPLETE = "OnQueryAlreadyPurchasedItemNativeListener";
    private static final String FUNCTION_NAME_CONSUME_COMPLETE = "OnConsumeCompleteNativeListener";
    private static final String FUNCTION_NAME_PURCHASE_COMPLETE = "OnPurchaseCompleteNativeListener";
    private static final String FUNCTION_NAME_RESTORE_COMPLETE_NATIVE_LISTENER = "OnRestoreCompleteNativeListener";
    private static final String FUNCTION_NAME_SKU_QUERY_COMPLETE = "OnQuerySKUDetailsNativeCompleteListener";
    private static final String GAME_OBJECT_NAME = "RGBillingClient";
    /**
     * Created on the first getInstance call; the Context passed to later calls is ignored.
     */
    private static IAPManagerForUnity instance = null;
    /**
     * Keyed by product id; a re-query replaces an entry, but nothing here removes entries.
     */
    private static HashMap<String, RGSkuDetails> skuDetailsMap = new HashMap<>();
    private RGIAPManager iapManager;

    public static IAPManagerForUnity getInstance(Context context) {
        if (instance == null) {
            // The bridge is assigned before the manager is built so the manager receives this
            // instance as its listener.
            instance = new IAPManagerForUnity();
            instance.iapManager = new RGIAPManager(context, instance);
        }
        return instance;
    }

    /**
     * Expects a JSON object mapping product id to type, for example {"gold":"inapp","vip":"SUBS"},
     * which yields in-app [gold] and subscriptions [vip]; any value other than "subs" in any case
     * counts as in-app.
     */
    public static void querySkuDetails(Context context, String json) {
        IAPUtil.printLog("querySkuDetailsSubscriptions()->>Received Json: " + json);
        final HashMap<String, String> map = new Gson().fromJson(json,
                new TypeToken<HashMap<String, String>>() {
                }.getType());

        List<String> subList = new ArrayList<>();
        List<String> inAppList = new ArrayList<>();

        for (String key : map.keySet()) {
            String value = map.get(key);
            if (value.equalsIgnoreCase("subs")) {
                subList.add(key);
            } else {
                inAppList.add(key);
            }
        }

        getInstance(context).iapManager.querySKUDetails(inAppList, subList);
    }

    public static void upgradeOrDowngradeSubscription(Context context, String newItem, String oldItem,
                                                      String replacementType) {
        IAPUtil.printLog(
                "upgradeOrDowngradeSubscription()->>New: " + newItem + ", Old: " + oldItem + ", Proration: "
                        + replacementType);
        getInstance(context).iapManager.upgradeOrDowngradeSubscription(newItem, oldItem, replacementType);
    }

    /**
     * The type argument is only logged. The purchase starts only when the manager already holds
     * details for productId, so querySkuDetails must have completed first; otherwise response 2 is
     * reported at once with no purchases.
     */
    public static void purchaseItem(Context context, String productId, String type) {
        IAPUtil.printLog("purchaseItem()->>Received Data: ProductId" + productId + ", SKUType: " + type);
        if (getInstance(context).iapManager.getSku(productId) != null) {
            getInstance(context).iapManager.purchaseIAP(productId);
        } else {
            onPurchaseCompleteResponse(null, 2, productId);
        }
    }

    /**
     * The success branch needs a non-null list, response 0 or 7, and at least one non-null
     * purchase. Otherwise, for example code 7 with a list holding only null, a single placeholder
     * with the product id (empty when null) and isPurchased false is sent with the same code.
     */
    private static void onPurchaseCompleteResponse(List<Purchase> purchases, int billingResponse,
                                                   String productId) {
        IAPUtil.printLog("onPurchaseComplete: Calling callback, ResponseCode: " +
                RGIAPManager.parseBillingResponse(billingResponse));

        List<RGPurchaseDetails> purchaseDetailsList = new ArrayList<>();
        if (purchases != null && (billingResponse == 0 || billingResponse == 7)) {
            boolean areValidPurchases = false;
            for (Purchase purchase : purchases) {
                if (purchase != null) {
                    RGPurchaseDetails purchaseDetails = new RGPurchaseDetails(purchase);
                    purchaseDetails.isPurchased = true;
                    purchaseDetailsList.add(purchaseDetails);
                    areValidPurchases = true;
                }
            }
            if (areValidPurchases) {
                sendPurchaseCompleteDataToUnity(purchaseDetailsList, billingResponse);
                return;
            }
        }
        if (productId == null) {
            productId = "";
        }
        IAPUtil.printLog("onPurchaseCompleteResponse()->>purchases are null");
        RGPurchaseDetails purchaseDetails2 = new RGPurchaseDetails(productId);
        purchaseDetails2.isPurchased = false;
        purchaseDetailsList.add(purchaseDetails2);
        sendPurchaseCompleteDataToUnity(purchaseDetailsList, billingResponse);
    }

    private static void sendPurchaseCompleteDataToUnity(List<RGPurchaseDetails> list, int responseCode) {
        String strJson;
        Gson gson = new Gson();
        if (list != null) {
            // The only caller passes a non-null list, so this branch always supplies the purchase
            // list JSON.
            strJson = gson.toJson(list, new TypeToken<List<RGPurchaseDetails>>() {
            }.getType());
        } else {
            strJson = null;
        }
        Map<String, String> map = new HashMap<>();
        // Both responseCode and responseMessage carry the parsed text of the code here, while the
        // other callbacks put the number in responseCode.
        map.put("responseCode", RGIAPManager.parseBillingResponse(responseCode));
        map.put("responseMessage", RGIAPManager.parseBillingResponse(responseCode));
        map.put("purchaseList", strJson != null ? strJson : "");
        String data = gson.toJson(map, new TypeToken<HashMap<String, String>>() {
        }.getType());
        IAPUtil.printLog("onVerificationComplete()->>DataSendToUnity: " + data);
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_PURCHASE_COMPLETE, data);
    }

    /**
     * The token is logged only as present or absent; the outcome reaches Unity later through
     * onConsumeComplete.
     */
    public static void consumeProduct(Context context, String productSKU, String purchaseToken) {
        IAPUtil.printLog("consumeProduct()->>Received Data: ProductId" + productSKU + ", PurchaseToken: " +
                (purchaseToken == null ? "Null" : "Not Null"));
        getInstance(context).iapManager.consumeItem(productSKU, purchaseToken);
    }

    /**
     * The type is normalized and logged, but the ownership lookup uses productSKU alone. The JSON
     * is returned to the caller rather than sent, with an unpurchased placeholder when nothing is
     * owned.
     */
    public static String isItemAlreadyPurchased(Context context, String productSKU, String type) {
        String strType = "";
        if (type.equalsIgnoreCase("INAPP")) {
            strType = "inapp";
        } else {
            strType = "subs";
        }
        IAPUtil.printLog(
                "isItemAlreadyPurchased()->>Checking For: " + productSKU + ", SKUType: " + strType);
        RGPurchaseDetails purchaseObject;
        Purchase alreadyPurchaseObject = RGIAPManager.isItemAlreadyOwned(productSKU);
        if (alreadyPurchaseObject != null) {
            purchaseObject = new RGPurchaseDetails(alreadyPurchaseObject);
            purchaseObject.isPurchased = true;
        } else {
            purchaseObject = new RGPurchaseDetails(productSKU);
            purchaseObject.isPurchased = false;
        }
        String data = new Gson().toJson(purchaseObject);
        return data == null ? "" : data;
    }

    /**
     * "INAPP" in any case selects "inapp" and every other value selects "subs". The list is both
     * sent to Unity and returned, so a caller acting on both handles the same data twice.
     */
    public static String getAlreadyPurchasedItems(Context context, String type) {
        String strType = "";
        if (type.equalsIgnoreCase("INAPP")) {
            strType = "inapp";
        } else {
            strType = "subs";
        }

        List<Purchase> purchases = RGIAPManager.getAlreadyOwnedItems(getInstance(context).iapManager,
                strType.toLowerCase());

        List<RGPurchaseDetails> purchaseDetailsList = new ArrayList<>();
        for (Purchase item : purchases) {
            purchaseDetailsList.add(new RGPurchaseDetails(item));
        }
        Gson gson = new Gson();
        String data = gson.toJson(purchaseDetailsList, new TypeToken<List<RGPurchaseDetails>>() {
        }.getType());

        IAPUtil.printLog("getAlreadyPurchasedItems()->>DataSendToUnity: " + data);
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_ALREADY_PURCHASE_QUERY_COMPLETE, data);
        return data;
    }

    /**
     * Runs asynchronously; Unity later receives only the number of restored items, with 0 for a
     * null list, and isError is always "false".
     */
    public static void restoreAlreadyPurchasedItems(Context context) {
        IAPUtil.printLog("restoreAlreadyPurchasedItems()->>Start");
        RGIAPManager.getAlreadyOwnedItemsAsync(getInstance(context).iapManager, new AlreadyOwnedItemsQueryListener() {
            @Override
            public void onComplete(List<Purchase> purchaseList) {
                int totalCount = 0;
                if (purchaseList != null) {
                    totalCount = purchaseList.size();
                }
                IAPUtil.printLog("restoreAlreadyPurchasedItems()->>Completed, totalItems:" + totalCount);
                Gson gson = new Gson();
                Map<String, String> map = new HashMap<>();
                map.put("isError", String.valueOf(false));
                map.put("itemCount", String.valueOf(totalCount));
                String data = gson.toJson(map, new TypeToken<HashMap<String, String>>() {
                }.getType());
                IAPUtil.printLog("restoreAlreadyPurchasedItems()->>DataSendToUnity: " + data);
                UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_RESTORE_COMPLETE_NATIVE_LISTENER,
                        data);
            }
        });
    }

    @Override
    public void onPurchaseUpdated(List<Purchase> purchases, int billingResponse, String productId) {
        // Purchase updates and the early failure in purchaseItem share one reporting path.
        onPurchaseCompleteResponse(purchases, billingResponse, productId);
    }

    @Override
    public void onSkuQueryComplete(List<ProductDetails> list, int responseCode) {
        // A null list still produces a report, carrying whatever products are already cached along
        // with the code.
        IAPUtil.printLog(
                "onSkuQueryComplete()->>Item Count=" + (list != null ? list.size() : "Null") + ", ResponseCode: " +
                        RGIAPManager.parseBillingResponse(responseCode));

        if (list != null) {
            for (ProductDetails skuDetail : list) {
                skuDetailsMap.put(skuDetail.getProductId(), new RGSkuDetails(skuDetail));
            }
        }

        Gson gson = new Gson();
        // The map values are written with a list type, so Unity receives a JSON array of every
        // cached product.
        String skuDetailsJson = gson.toJson(skuDetailsMap.values(), new TypeToken<List<RGSkuDetails>>() {
        }.getType());
        Map<String, String> map = new HashMap<>();
        map.put("responseCode", String.valueOf(responseCode));
        map.put("responseMessage", RGIAPManager.parseBillingResponse(responseCode));
        map.put("skuDetails", skuDetailsJson);
        String data = gson.toJson(map, new TypeToken<HashMap<String, String>>() {
        }.getType());

        IAPUtil.printLog("onSkuQueryComplete()->>DataSendToUnity: " + data);
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_SKU_QUERY_COMPLETE, data);
    }

    @Override
    public void onPurchaseHistoryResponse(List<Purchase> list, int responseCode) {
    }

    @Override
    public void onConsumeComplete(String productSKU, String purchaseToken, int responseCode) {
        // Only the product id and token are filled in, since the consume result carries no full
        // purchase.
        RGPurchaseDetails purchaseDetails = new RGPurchaseDetails(productSKU);
        purchaseDetails.purchaseToken = purchaseToken;
        Map<String, String> map = new HashMap<String, String>();
        map.put("responseCode", String.valueOf(responseCode));
        map.put("responseMessage", RGIAPManager.parseBillingResponse(responseCode));
        map.put("purchaseDetails", purchaseDetails.toJsonString());
        // isConsumed is "true" only for response 0; every other code reports "false" alongside its
        // parsed message.
        map.put("isConsumed", responseCode == 0 ? "true" : "false");
        Gson gson = new Gson();
        String data = gson.toJson(map, new TypeToken<HashMap<String, String>>() {
        }.getType());

        IAPUtil.printLog("onConsumeComplete()->>DataSendToUnity: " + data);
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_CONSUME_COMPLETE, data);
    }

    @Override
    public void onQueryAlreadyOwnedItemComplete(List<Purchase> list, int responseCode) {
    }
}
