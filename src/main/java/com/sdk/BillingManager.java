package com.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.easyndk.classes.AndroidNDKHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the listener for purchase updates and for connection state, so the same object is
 * given to the builder's setListener and to startConnection.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingManager";
    /**
     * volatile so the double-checked lazy creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile BillingManager INSTANCE;
    /**
     * Compile-time switch: while false, Logd prints nothing, but the Log.e and Log.w calls
     * elsewhere still print.
     */
    private static final boolean LOG_ENABLED = false; // 是否打印log
    private BillingClient billingClient;
    /**
     * Context for building the client, for launchBillingFlow and for the Tips toasts; it is fixed
     * by the first getInstance call.
     */
    private Activity app;
    private String currentUserId;
    private String currentSku;  // 当前购买的商品id
    private String currentOrder;  // 当前购买的订单id （平台）
    private Map<String, SkuDetails> skusDetailList; // 平台所有商品

    private BillingManager(Activity app) {
        this.app = app;
    }

    /**
     * Double-checked locking: the first caller's Activity is kept, and later calls with another
     * Activity get the same instance with app unchanged.
     */
    public static BillingManager getInstance(Activity app) {
        if (null == INSTANCE) {
            synchronized (BillingManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new BillingManager(app);
                }
            }
        }
        return INSTANCE;
    }

    // 初始化，连接平台
    public void initialize() {
        Logd("initialize");
        // The client is built once and reused across calls; enablePendingPurchases lets purchases
        // still being paid for be returned in the PENDING state.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(app).enablePendingPurchases().setListener(this).build();
        }

        // Both paths end in queryPurchases: a fresh connection reaches it through
        // onBillingSetupFinished once setup succeeds, a ready one calls it at once.
        if (!billingClient.isReady()) {
            Logd("BillingClient: Start connection...");
            billingClient.startConnection(this);
        } else {
            Logd("BillingService is connected.");
            queryPurchases();
        }
    }

    // 关闭平台连接
    public void destroy() {
        Logd("destroy");
        // The client is cleared only when it was ready, so a later initialize builds a new one
        // after the connection is closed.
        if (billingClient != null && billingClient.isReady()) {
            Logd("closing connection");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    // 打开道具购买界面
    private void querySkuDetails2Purchase(String sku, boolean isSubs, String oldSku) {
        // Looks up one product and, in the callback, starts either a plain purchase (oldSku null)
        // or a subscription change that replaces oldSku.
        Logd("querySkuDetails");

        if (!billingClient.isReady()) {
            Log.e(TAG, "querySkuDetails: BillingClient is not ready");
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        String skuType = isSubs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        params.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        int responseCode = billingResult.getResponseCode();

                        // On a failed query the debug message is shown as a toast and no purchase
                        // flow starts.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            String debugMessage = billingResult.getDebugMessage();
                            Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            Tips(debugMessage);
                            return;
                        }

                        if (skuDetailsList == null) {
                            Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list");
                            return;
                        }

                        // Only the entry whose id equals the requested sku is used; if none
                        // matches, no flow starts and nothing is shown to the player.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (skuDetails.getSku().equals(sku)) {
                                if (oldSku == null) { // 不是补差价
                                    launchPurchase(skuDetails, null);
                                } else {
                                    upgradeSubs(skuDetails, oldSku);
                                }
                                break;
                            }
                        }
                    }
                });
    }

    // 获取需要补差的项
    private void upgradeSubs(SkuDetails skuDetails, String oldSku) {
        // Finds the owned subscription holding oldSku so its purchase token can be named as the
        // one being replaced; if the query fails or none holds oldSku, no purchase flow starts.
        Logd("upgradeSubs");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchases) {
                        if (billingResult
                                .getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                for (String sku : purchase.getSkus()) {
                                    if (sku.equals(oldSku)) {
                                        // Only the first purchase containing oldSku is used;
                                        // return leaves both loops.
                                        launchPurchase(skuDetails, purchase);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    // 调起购买界面
    private void launchPurchase(SkuDetails skuDetails, Purchase oldPurchase) {
        Logd("launchBillingFlow");

        // Get the billingResult code for the request.
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                .setObfuscatedAccountId(currentOrder);  // 自定义的订单号

        // With an old purchase, its token marks the subscription being replaced, turning the flow
        // into an upgrade or downgrade of that subscription.
        if (oldPurchase != null) {
            builder.setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldSkuPurchaseToken(oldPurchase.getPurchaseToken())
                            .build());
        }
        // The result only says whether the purchase screen opened; the outcome of the purchase
        // arrives later in onPurchasesUpdated.
        BillingResult billingResult =
                billingClient.launchBillingFlow(app, builder.build());
        // 调起购买界面

        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            String debugMessage = billingResult.getDebugMessage();
            Log.e(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
            Tips(debugMessage);
        }
    }


    // 获取未消耗的道具项
    private void queryPurchases() {
        // Sends two independent queries, for one-time items and for subscriptions; their callbacks
        // can arrive in either order, and each passes its own list to handlePurchase, so
        // unacknowledged purchases are reported to the game again whenever a connection is set up.
        Logd("queryPurchases");
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Check billingResult.getResponseCode() for
                        // errors
                        // If successful, list contains the user's purchases.
                        if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchase(list);
                        } else {
                            Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                        }
                    }
                }
        );

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Check billingResult.getResponseCode() for
                        // errors
                        // If successful, list contains the user's purchases.
                        if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchase(list);
                        } else {
                            Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                        }
                    }
                }
        );
    }

    // 消耗道具
    private void queryPurchases2Consume(String sku) {
        // Consumes the first owned one-time purchase containing sku, after which the item can be
        // bought again; if none matches, nothing happens and nothing is reported.
        Logd("queryPurchases2Consume");
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases2Consume: BillingClient is not ready");
        }

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Check billingResult.getResponseCode() for errors
                        // If successful, list contains the user's purchases.
                        if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            for (Purchase purchase : list) {
                                for (String s : purchase.getSkus()) {
                                    if (s.equals(sku)) {
                                        consumePurchase(purchase);
                                        return;
                                    }
                                }
                            }
                        } else {
                            Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                        }
                    }
                }
        );
    }

    // 认领项目
    private void queryPurchases2Acknowledge(String sku)
    {
        // Subscriptions are acknowledged rather than consumed; only the first purchase that
        // contains sku and is not yet acknowledged is handled.
        Logd("queryPurchases2Acknowledge");

        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases2Acknowledge: BillingClient is not ready");
        }

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Check billingResult.getResponseCode() for errors
                        // If successful, list contains the user's purchases.

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Logd("query purchasesList: " + list.toString());

                            for (Purchase purchase : list) {
                                for (String s : purchase.getSkus()) {
                                    if (s.equals(sku) && !purchase.isAcknowledged()) {
                                        acknowledgePurchase(purchase);
                                        return;
                                    }
                                }
                            }
                        } else {
                            Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                        }
                    }
                }
        );
    }

    // 平台 -- 消耗道具
    private void consumePurchase(Purchase purchase) {
        Logd("consumePurchase");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // The outcome is only logged on failure; the game gets no message about the consume
        // result.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "onConsumeResponse: " + responseCode + " " + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    private void acknowledgePurchase(Purchase purchase)
    {
        Logd("acknowledgePurchase");

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // Acknowledging, like consuming above, is done by purchase token, which is why both paths
        // first query the owned purchases by sku.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {

                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG, "onAcknowledgePurchaseResponse: " + responseCode + " " + billingResult.getDebugMessage());
                        }
                    }
                });
    }

    // 消耗不可多次购买的道具
    public void consumeItem(String sku, boolean isSub) {
        // isSub picks between consuming a one-time item and acknowledging a subscription; both
        // look the purchase up by sku instead of taking a token from the caller.
        if (!isSub) { // 消耗
            queryPurchases2Consume(sku);
        } else { // 认领
            queryPurchases2Acknowledge(sku);
        }
    }

    public void purchaseItem(String sku, String orderId, boolean isSubs, String oldSku) {
        // The order id is stored before the asynchronous lookup because launchPurchase reads
        // currentOrder later, from a callback; a second purchaseItem before then replaces it.
        currentSku = sku;
        currentOrder = orderId;
        querySkuDetails2Purchase(sku, isSubs, oldSku);
    }

    /**
     * Static and reads INSTANCE.app, so it relies on getInstance having created the singleton.
     */
    private static void Tips(String msg) {
        Toast.makeText(INSTANCE.app, msg, Toast.LENGTH_LONG).show();
    }

    private static void Logd(String msg) {
        if (LOG_ENABLED) {
            Log.d(TAG, msg);
        }
    }

    // 连接平台
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();

        // A successful setup immediately re-reports outstanding purchases; a failed one shows the
        // debug message as a toast.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            queryPurchases();
        } else {
            String debugMessage = billingResult.getDebugMessage();
            Log.e(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
            Tips(debugMessage);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; a later initialize call starts a new connection when the client is not ready.
        Logd("onBillingServiceDisconnected");
    }

    // PurchasesUpdatedListener 订单更新（当订单产出变化时）
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Logd("onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // The response code is only logged; any non-null list is processed, and each purchase
        // still has to pass verifyPurchase.
        if (list != null) {
            Logd("processPurchases: " + list.size() + " purchase(s)");
            handlePurchase(list);
        }
    }

    private void handlePurchase(List<Purchase> list) {
        Logd("handlePurchase: " + list.toString());

        // Each purchase passing verifyPurchase is sent as one onRechargeRes call with the original
        // JSON, signature and account id, each escaped and wrapped in single quotes; failing ones
        // are skipped and nothing here consumes or acknowledges them.
        for (Purchase purchase: list) {
            if (!verifyPurchase(purchase)) {
                Log.e(TAG, "Error purchasing. Authenticity verification failed.");
                continue;
            }

            // 购买信息
            String originalJson = purchase.getOriginalJson();
            // 签名
            String signature = purchase.getSignature();
            // 购买用户id信息
            String accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();

            // 向游戏发送购买信息
            AndroidNDKHelper.SendMessage(String.format(Locale.US,
                    "RECHARGE_BASE.shareRechargeObj():onRechargeRes('%s', '%s', '%s')",
                    escapeScriptString(originalJson), escapeScriptString(signature), escapeScriptString(accountId)));
        }
    }

    /**
     * Escapes backslash, both quote kinds, newline, carriage return and NUL so each value stays
     * inside one quoted string literal of the script call; String.valueOf turns null into the text
     * null. Example: a, quote, b becomes a, backslash, quote, b, and a newline becomes a backslash
     * followed by n. The extra 16 capacity leaves room for a few escapes before the builder grows.
     */
    private static String escapeScriptString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\0': sb.append("\\0"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean verifyPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Logd("verifyPurchase fail. purchaseState " + purchase.getPurchaseState());
            // purchase isn't in PURCHASED state, bail.
            return false;
        }

        // Skipping acknowledged purchases means a subscription acknowledged through consumeItem is
        // not sent to the game again when queryPurchases runs.
        if (purchase.isAcknowledged()) {
            Logd("verifyPurchase fail. purchase isAcknowledged");
            // purchase already acknowledged.
            return false;
        }

        AccountIdentifiers accountIdentify = purchase.getAccountIdentifiers();
        if (accountIdentify == null || accountIdentify.getObfuscatedAccountId() == null) {
            Log.e(TAG, "purchase account is null");
            return false;
        }

        String id = accountIdentify.getObfuscatedAccountId();
        // contains rather than equals: the account id is the order id given to purchaseItem, so it
        // matches when that order id includes the user id, e.g. user id 42 matches account id
        // 42_1001.
        if (!id.contains(currentUserId)) {
            Log.w(TAG, "purchase account: " + id + ", current account: " + currentUserId);
            return false;
        }

        return true;
    }

    /**
     * Must be set before any purchase is verified, since verifyPurchase tests the account id
     * against this value.
     */
    public void setCurrentUser(String value) {
        currentUserId = value;
    }





    public void requestStoreProducts(String item)
    {
        // Builds the reply for the script: each product becomes id+micros+price+currency and
        // products are joined by |, e.g. coin1+990000+$0.99+USD for a 0.99 USD item.
        SkuDetailsResponseListener handler = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                // The response code is not checked; a null list ends without any message to the
                // game.
                if ( skuDetailsList == null ) {
                    return;
                }

                StringBuilder items = new StringBuilder();
                boolean bFirst = true;
                for (SkuDetails skuDetails : skuDetailsList) {
                    String productId = skuDetails.getSku();
                    String price = skuDetails.getPrice();
                    long priceMicros = skuDetails.getPriceAmountMicros();
                    String priceCurrencyCode = skuDetails.getPriceCurrencyCode();

                    if ( bFirst ) {
                        items.append(String.format("%s+%s+%s+%s", productId, priceMicros, price,priceCurrencyCode));
                        bFirst = false;
                    } else {
                        items.append(String.format("|%s+%s+%s+%s", productId, priceMicros, price,priceCurrencyCode));
                    }
                }

                // bFirst still true means no product came back, so no message is sent.
                if ( bFirst )
                    return;

                String itemsInfo = items.toString();
                // The joined list is escaped once and passed in double quotes as the second
                // argument of outerCallBack, tagged gpProductInfo.
                AndroidNDKHelper.SendMessage(String.format("PLATFORM_INFO.outerCallBack(\"gpProductInfo\", \"%s\")", escapeScriptString(itemsInfo)));
            }
        };

        // item is a |-separated list of one-time product ids, e.g. a|b gives [a, b]; split takes a
        // regex, hence the escaped bar.
        String[] productids = item.split("\\|");
        ArrayList<String> products = new ArrayList<String>();
        for (String p : productids) {
            products.add(p);
        }

        SkuDetailsParams skuDetailsParams =
                SkuDetailsParams.newBuilder()
                        .setType(BillingClient.SkuType.INAPP)
                        .setSkusList(products)
                        .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, handler);
    }
}
