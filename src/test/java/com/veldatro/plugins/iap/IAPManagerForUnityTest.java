/*
 * Calls the static IAPManagerForUnity entry points the way the game would and checks the answers
 * they print, each one a line for a method of Unity's RGBillingClient. Before each test,
 * System.out is replaced by a stream that records every println line into printed while still
 * passing it to the console; after the test, the console is restored. The unity helper picks out
 * one method's payload and clears the record, so each check sees only what the calls since the
 * last check produced. Owned purchases are set up through BillingStandIn.pay, whose static PAID
 * collection is cleared before each test.
 */
package com.veldatro.plugins.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingStandIn;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** The game's calls to the billing plugin, each answered by a message to Unity's "RGBillingClient". */
@RunWith(RobolectricTestRunner.class)
public class IAPManagerForUnityTest {

    /**
     * Lines printed since the last unity or query call; both of them empty it.
     */
    private final List<String> printed = new ArrayList<>();
    private PrintStream console;
    private Activity game;

    @Before
    public void start() {
        console = System.out;
        // Autoflush is on. Only println(String) is overridden, so text written through other print
        // methods never reaches printed.
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                printed.add(line);
                super.println(line);
            }
        });
        // PAID is static, so without clearing it, purchases made in an earlier test would still
        // count as owned.
        BillingStandIn.PAID.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stop() {
        System.setOut(console);
    }

    /** The last message sent to the given Unity method, which must have been sent once since the last call. */
    private String unity(String method) {
        // A message line reads as the head followed by the payload and a closing parenthesis. The
        // payload runs from after the opening parenthesis to before the last character: a line
        // ending in OnX({"a":1}) gives {"a":1}.
        String head = "[Unity] RGBillingClient." + method + "(";
        List<String> sent = new ArrayList<>();
        for (String line : printed) {
            if (line.startsWith(head)) sent.add(line.substring(head.length(), line.length() - 1));
        }
        // Every recorded line is dropped, including lines for other methods, so the next call
        // starts from new output only.
        printed.clear();
        // The method name is the failure message; no match, or two matches, fails the test.
        assertEquals(method, 1, sent.size());
        return sent.get(0);
    }

    private JSONObject purchase(String expectedCode) throws Exception {
        JSONObject message = new JSONObject(unity("OnPurchaseCompleteNativeListener"));
        assertEquals(expectedCode, message.getString("responseCode"));
        // purchaseList is a JSON string inside the message and has to be parsed again; exactly one
        // record is required.
        JSONArray list = new JSONArray(message.getString("purchaseList"));
        assertEquals(1, list.length());
        return list.getJSONObject(0);
    }

    /** The product ids of a list, each with the given fields, sorted. */
    private static String ids(JSONArray list, String... fields) throws Exception {
        // With fields "type" and "price", a list could give "coins_100 inapp ₹20.00,vip_monthly
        // subs ₹99.00". Sorting in natural order makes the result independent of the order in
        // which the billing answer lists products.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            StringBuilder id = new StringBuilder(list.getJSONObject(i).getString("productId"));
            for (String field : fields) id.append(' ').append(list.getJSONObject(i).getString(field));
            ids.add(id.toString());
        }
        ids.sort(null);
        return String.join(",", ids);
    }

    private void query(String json) {
        // The printed answer is thrown away, so a later unity call sees only what the purchase
        // produces.
        IAPManagerForUnity.querySkuDetails(game, json);
        printed.clear();
    }

    @Test
    public void querySkuDetailsListsEachKnownProduct() throws Exception {
        // "Subs" comes back as subs, so the type is accepted whatever its case. nowhere is left
        // out of skuDetails without failing the query.
        IAPManagerForUnity.querySkuDetails(game, "{\"coins_100\":\"inapp\",\"vip_monthly\":\"Subs\",\"nowhere\":\"inapp\"}");
        JSONObject message = new JSONObject(unity("OnQuerySKUDetailsNativeCompleteListener"));
        assertEquals("0", message.getString("responseCode"));
        String details = ids(new JSONArray(message.getString("skuDetails")), "type", "price");
        assertTrue(details, details.contains("coins_100 inapp ₹20.00") && details.contains("vip_monthly subs ₹99.00"));
        assertFalse(details.contains("nowhere"));
    }

    @Test
    public void queryWithoutInAppIdsAsksForSubscriptionsAlone() throws Exception {
        IAPManagerForUnity.querySkuDetails(game, "{\"vip_yearly\":\"subs\"}");
        JSONObject message = new JSONObject(unity("OnQuerySKUDetailsNativeCompleteListener"));
        assertEquals("0", message.getString("responseCode"));
        assertTrue(ids(new JSONArray(message.getString("skuDetails"))).contains("vip_yearly"));
        IAPManagerForUnity.querySkuDetails(game, "{}");
        message = new JSONObject(unity("OnQuerySKUDetailsNativeCompleteListener"));
        // An empty map is answered with code -2000 and the message SKU_LIST_EMPTY.
        assertEquals("-2000 SKU_LIST_EMPTY", message.getString("responseCode") + " " + message.getString("responseMessage"));
    }

    @Test
    public void purchaseFlowIsNeverPaid() throws Exception {
        query("{\"coins_100\":\"inapp\"}");
        // The purchase sheet closes unpaid, so the flow ends as USER_CANCELED with isPurchased
        // false.
        IAPManagerForUnity.purchaseItem(game, "coins_100", "inapp");
        JSONObject record = purchase("USER_CANCELED");
        assertEquals("coins_100", record.getString("productId"));
        assertFalse(record.getBoolean("isPurchased"));
    }

    @Test
    public void purchaseWithoutDetailsOrOfAnOwnedItemOpensNoFlow() throws Exception {
        // No details were ever queried for never_asked, so no flow opens and the answer is
        // SERVICE_UNAVAILABLE.
        IAPManagerForUnity.purchaseItem(game, "never_asked", "inapp");
        JSONObject record = purchase("SERVICE_UNAVAILABLE");
        assertEquals("never_asked", record.getString("productId"));
        assertFalse(record.getBoolean("isPurchased"));

        query("{\"remove_ads\":\"inapp\"}");
        String token = BillingStandIn.pay("remove_ads").getPurchaseToken();
        // remove_ads is already paid, so the answer is ITEM_ALREADY_OWNED, and the record carries
        // the existing purchase's token.
        IAPManagerForUnity.purchaseItem(game, "remove_ads", "inapp");
        record = purchase("ITEM_ALREADY_OWNED");
        assertTrue(record.getBoolean("isPurchased"));
        assertEquals(token, record.getString("purchaseToken"));
    }

    @Test
    public void upgradeNeedsTheOldSubscriptionOwned() throws Exception {
        query("{\"vip_monthly\":\"subs\",\"vip_yearly\":\"subs\"}");
        // The old subscription is not yet owned, so the upgrade is refused with ITEM_NOT_OWNED.
        IAPManagerForUnity.upgradeOrDowngradeSubscription(game, "vip_yearly", "vip_monthly", "DEFERRED");
        assertFalse(purchase("ITEM_NOT_OWNED").getBoolean("isPurchased"));

        String token = BillingStandIn.pay("vip_monthly").getPurchaseToken();
        // The mode is given here in lower case and is still accepted. printed is checked before
        // purchase calls unity, which would clear it.
        IAPManagerForUnity.upgradeOrDowngradeSubscription(game, "vip_yearly", "vip_monthly", "deferred");
        assertTrue(printed.contains("[Billing] purchase sheet: vip_yearly (offer vip_yearly-base) replacing " + token
                + " (mode 6); closed unpaid"));
        JSONObject record = purchase("USER_CANCELED");
        assertEquals("vip_yearly", record.getString("productId"));
        assertFalse(record.getBoolean("isPurchased"));
    }

    @Test
    public void consumeUsesUpAnOwnedPurchaseOnce() throws Exception {
        String token = BillingStandIn.pay("coins_500").getPurchaseToken();
        // This call's restore message stays in printed until the next unity call drops it.
        IAPManagerForUnity.restoreAlreadyPurchasedItems(game);
        IAPManagerForUnity.consumeProduct(game, "coins_500", token);
        JSONObject message = new JSONObject(unity("OnConsumeCompleteNativeListener"));
        assertEquals("true", message.getString("isConsumed"));
        assertEquals(token, new JSONObject(message.getString("purchaseDetails")).getString("purchaseToken"));
        // isItemAlreadyPurchased returns its JSON directly rather than through a Unity message,
        // and after consuming it reports the item as not owned.
        assertFalse(new JSONObject(IAPManagerForUnity.isItemAlreadyPurchased(game, "coins_500", "inapp")).getBoolean("isPurchased"));

        // The same token is consumed a second time and is refused with ITEM_NOT_OWNED.
        IAPManagerForUnity.consumeProduct(game, "coins_500", token);
        message = new JSONObject(unity("OnConsumeCompleteNativeListener"));
        assertEquals("false", message.getString("isConsumed"));
        assertEquals("ITEM_NOT_OWNED", message.getString("responseMessage"));
    }

    @Test
    public void restoreCachesEveryOwnedItem() throws Exception {
        query("{\"coins_100\":\"inapp\",\"vip_monthly\":\"subs\"}");
        // This runs before pay, so vip_monthly is not yet owned.
        assertFalse(new JSONObject(IAPManagerForUnity.isItemAlreadyPurchased(game, "vip_monthly", "subs")).getBoolean("isPurchased"));
        String token = BillingStandIn.pay("coins_100").getPurchaseToken();
        BillingStandIn.pay("vip_monthly");
        IAPManagerForUnity.restoreAlreadyPurchasedItems(game);
        JSONObject message = new JSONObject(unity("OnRestoreCompleteNativeListener"));
        assertEquals("false", message.getString("isError"));
        // The count of 2 includes both the in-app purchase and the subscription.
        assertEquals("2", message.getString("itemCount"));

        // INAPP in upper case is accepted too.
        JSONObject owned = new JSONObject(IAPManagerForUnity.isItemAlreadyPurchased(game, "coins_100", "INAPP"));
        assertTrue(owned.getBoolean("isPurchased"));
        assertEquals(token, owned.getString("purchaseToken"));
        String inApp = IAPManagerForUnity.getAlreadyPurchasedItems(game, "inapp");
        assertEquals("coins_100 true", ids(new JSONArray(inApp), "isPurchased"));
        // getAlreadyPurchasedItems both returns the list and sends the same text as a Unity
        // message.
        assertEquals(inApp, unity("OnQueryAlreadyPurchasedItemNativeListener"));
    }
}
