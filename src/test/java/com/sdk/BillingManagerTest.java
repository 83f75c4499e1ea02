/*
 * Tests BillingManager through its script entry points, against a BillingClient whose store
 * products and purchases are static lists that the tests fill. Each test first clears those lists
 * and the BillingManager singleton, so one test's store and login state cannot carry into the
 * next. Each test logs in with notifyLoginGame before the other calls, and that login is when
 * outstanding purchases are delivered.
 */
package com.sdk;

import static com.drasano.sengokuhk.TestSupport.call;
import static com.drasano.sengokuhk.TestSupport.logged;
import static com.drasano.sengokuhk.TestSupport.scriptCalls;
import static com.drasano.sengokuhk.TestSupport.setStatic;
import static com.drasano.sengokuhk.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private static final String LOGIN = "{\"roleId\":\"alice\",\"serverId\":3,\"account\":\"acc\",\"accountType\":1}";

    @Before
    public void freshStoreAndProcess() throws Exception {
        // Static fields survive between tests in one process, so the store lists and the singleton
        // are reset before each test.
        BillingClient.storeProducts.clear();
        BillingClient.storePurchases.clear();
        setStatic(BillingManager.class, "INSTANCE", null);
    }

    private static Purchase purchase(String token, String sku, String type, int state, boolean acknowledged,
                                     String accountId) throws Exception {
        // Builds the purchase JSON by joining strings, so tests pass plain token, sku and
        // accountId values. The signature is "sig-" followed by the token.
        Purchase purchase = new Purchase("{\"skus\":[\"" + sku + "\"],\"type\":\"" + type + "\",\"purchaseToken\":\""
                + token + "\",\"purchaseState\":" + state + ",\"acknowledged\":" + acknowledged
                + ",\"accountId\":\"" + accountId + "\"}", "sig-" + token);
        BillingClient.storePurchases.add(purchase);
        return purchase;
    }

    private static void product(String sku, String type, String price, long micros, String currency) throws Exception {
        // priceMicros is the price in millionths of the currency unit; 990000 means 0.99.
        BillingClient.storeProducts.add(new SkuDetails("{\"sku\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\""
                + price + "\",\"priceMicros\":" + micros + ",\"currency\":\"" + currency + "\"}"));
    }

    @Test
    public void notifyLoginGameDeliversOnlyTheUsersUnhandledPurchases() throws Exception {
        // Added directly because its JSON and signature contain a single quote and a backslash,
        // which tests the escaping in the script call.
        BillingClient.storePurchases.add(new Purchase(
                "{\"skus\":[\"gem\"],\"type\":\"inapp\",\"purchaseToken\":\"t1\",\"purchaseState\":1,"
                        + "\"accountId\":\"order-alice-1\",\"note\":\"it's\"}", "s'g\\1"));
        // Only t1 should reach the script: t2 is pending, t3 is already acknowledged, and t4
        // carries another player's account id.
        purchase("t2", "gem", "inapp", Purchase.PurchaseState.PENDING, false, "order-alice-2");
        purchase("t3", "vip", "subs", Purchase.PurchaseState.PURCHASED, true, "order-alice-3");
        purchase("t4", "gem", "inapp", Purchase.PurchaseState.PURCHASED, false, "order-bob-4");
        startApp();

        call("notifyLoginGame", LOGIN);
        assertEquals(1, scriptCalls().size());
        // The JSON, the signature and the account id each sit in single quotes, with both kinds of
        // quote and backslashes escaped by a backslash. The whole string is escaped once more here
        // as a Java literal.
        assertEquals("RECHARGE_BASE.shareRechargeObj():onRechargeRes('{\\\"skus\\\":[\\\"gem\\\"],\\\"type\\\":\\\"inapp\\\","
                + "\\\"purchaseToken\\\":\\\"t1\\\",\\\"purchaseState\\\":1,\\\"accountId\\\":\\\"order-alice-1\\\","
                + "\\\"note\\\":\\\"it\\'s\\\"}', 's\\'g\\\\1', 'order-alice-1')", scriptCalls().get(0));
    }

    @Test
    public void notifyLoginGameWithMissingKeySendsNothing() throws Exception {
        purchase("t1", "gem", "inapp", Purchase.PurchaseState.PURCHASED, false, "order-alice-1");
        startApp();
        // accountType is missing, so the login is refused before billing connects: there is no
        // script call and no startConnection.
        call("notifyLoginGame", "{\"roleId\":\"alice\",\"serverId\":3,\"account\":\"acc\"}");
        assertTrue(scriptCalls().isEmpty());
        assertFalse(logged("BillingClient", "startConnection"));
    }

    @Test
    public void purchaseItemLaunchesFlowForKnownSkus() throws Exception {
        product("gem", BillingClient.SkuType.INAPP, "$0.99", 990000, "USD");
        product("vip_gold", BillingClient.SkuType.SUBS, "$9.99", 9990000, "USD");
        purchase("old-token", "vip_silver", "subs", Purchase.PurchaseState.PURCHASED, true, "order-alice-0");
        startApp();
        call("notifyLoginGame", LOGIN);

        call("purchaseItem", "{\"itemId\":\"gem\",\"orderId\":\"order-9\"}");
        // A one-time product launches with oldToken null. A subscription with upgradeItemId
        // launches with the token of the owned vip_silver purchase. An unknown sku launches
        // nothing.
        assertTrue(logged("BillingClient", "launchBillingFlow sku=gem account=order-9 oldToken=null"));
        call("purchaseItem", "{\"itemId\":\"vip_gold\",\"orderId\":\"order-10\",\"isSubs\":1,\"upgradeItemId\":\"vip_silver\"}");
        assertTrue(logged("BillingClient", "launchBillingFlow sku=vip_gold account=order-10 oldToken=old-token"));
        call("purchaseItem", "{\"itemId\":\"unknown\",\"orderId\":\"order-11\"}");
        assertFalse(logged("BillingClient", "order-11"));
        // The store answers unpaid: each flow ends cancelled and nothing reaches the script.
        assertTrue(scriptCalls().isEmpty());
    }

    @Test
    public void consumeItemsConsumesOrAcknowledges() throws Exception {
        Purchase gem = purchase("t1", "gem", "inapp", Purchase.PurchaseState.PURCHASED, false, "order-alice-1");
        Purchase vip = purchase("t2", "vip", "subs", Purchase.PurchaseState.PURCHASED, false, "order-alice-2");
        startApp();
        call("notifyLoginGame", LOGIN);

        // isSubs 0 consumes the purchase, which removes it from the store; isSubs 1 acknowledges
        // it and leaves it in place.
        call("consumeItems", "{\"itemIds\":\"gem\",\"isSubs\":0}");
        assertFalse(BillingClient.storePurchases.contains(gem));
        assertTrue(BillingClient.storePurchases.contains(vip));
        call("consumeItems", "{\"itemIds\":\"vip\",\"isSubs\":1}");
        assertTrue(vip.isAcknowledged());
    }

    @Test
    public void requestStoreProductsSendsKnownProducts() throws Exception {
        product("gem", BillingClient.SkuType.INAPP, "$0.99", 990000, "USD");
        product("gem2", BillingClient.SkuType.INAPP, "NT$30", 30000000, "TWD");
        product("vip", BillingClient.SkuType.SUBS, "$9.99", 9990000, "USD");
        startApp();
        call("notifyLoginGame", LOGIN);

        // Unknown ids and products of the other type are left out; found products are joined with
        // "|", each as id+micros+price+currency. The second request names only a subscription and
        // an unknown id, so it sends no message and the count stays at 1.
        call("requestStoreProducts", "{\"prods\":\"gem|gem2|vip|none\"}");
        assertEquals(1, scriptCalls().size());
        assertEquals("PLATFORM_INFO.outerCallBack(\"gpProductInfo\", \"gem+990000+$0.99+USD|gem2+30000000+NT$30+TWD\")",
                scriptCalls().get(0));
        call("requestStoreProducts", "{\"prods\":\"vip|none\"}");
        assertEquals(1, scriptCalls().size());
    }
}
