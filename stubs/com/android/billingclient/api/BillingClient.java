// Stand-in for Google Play Billing (the store is a billing service and is not rebuilt here).
// One in-memory store for the app, empty at the start: only a test's own call adds a product or
// a purchase. It answers unpaid: a purchase flow never buys anything and ends as cancelled.
// Listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";
    public static final List<SkuDetails> storeProducts = new ArrayList<>();
    public static final List<Purchase> storePurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * A no-op here that build never checks, unlike Play Billing, whose build throws when
         * pending purchases are not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here; the Play Billing client uses it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds here, with OK posted to the main thread and no later disconnect callback,
     * unlike Play Billing, whose connection to the Play Store can fail or drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        Log.i(TAG, "startConnection");
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        ready = false;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private BillingResult checkReady() {
        return ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult res = checkReady();
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : storeProducts) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(res, res.getResponseCode() == BillingResponseCode.OK ? found : null));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        BillingResult res = checkReady();
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : storePurchases) {
            if (purchase.getType().equals(skuType)) {
                found.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(res, found));
    }

    /**
     * The activity is not used here and no purchase screen is shown, unlike Play Billing, which
     * shows one over that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult res = checkReady();
        if (res.getResponseCode() != BillingResponseCode.OK) {
            return res;
        }
        Log.i(TAG, "launchBillingFlow sku=" + params.getSkuDetails().getSku()
                + " account=" + params.getObfuscatedAccountId()
                + " oldToken=" + (params.getSubscriptionUpdateParams() == null ? null
                : params.getSubscriptionUpdateParams().getOldSkuPurchaseToken()));
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "cancelled"), null));
        return res;
    }

    private Purchase findByToken(String token) {
        for (Purchase purchase : storePurchases) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private BillingResult ownedResult(Purchase purchase) {
        return purchase == null ? result(BillingResponseCode.ITEM_NOT_OWNED, "not owned") : checkReady();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = findByToken(params.getPurchaseToken());
        BillingResult res = ownedResult(purchase);
        if (res.getResponseCode() == BillingResponseCode.OK) {
            storePurchases.remove(purchase);
        }
        mainHandler.post(() -> listener.onConsumeResponse(res, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = findByToken(params.getPurchaseToken());
        BillingResult res = ownedResult(purchase);
        if (res.getResponseCode() == BillingResponseCode.OK) {
            purchase.setAcknowledged();
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(res));
    }
}
