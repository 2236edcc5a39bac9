/*
 * Stand-in for Google Play's billing library (com.android.billingclient), which is not served here:
 * a plain replacement with only the members that the app calls. Like the real client it answers
 * later, on the main thread. It answers unpaid: it connects, owns nothing, offers only the products
 * that a test's own call gives it (offer), and completes a purchase flow only for a product that a
 * test's own call approves (approvePurchase); any other flow answers with an error code.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private final List<SkuDetails> offered = new ArrayList<>();
    private final List<String> approved = new ArrayList<>();
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored.
        return new Builder();
    }

    // A test's own call: the store offers this product from now on.
    public void offer(SkuDetails skuDetails) {
        offered.add(skuDetails);
    }

    // A test's own call: the next purchase flow of this product completes.
    public void approvePurchase(String sku) {
        approved.add(sku);
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always connects with OK; the real client can fail.
        mainHandler.post(new Runnable() {
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails skuDetails : offered) {
            if (params.skus.contains(skuDetails.getSku())) {
                found.add(skuDetails);
            }
        }
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        if (!approved.remove(sku)) {
            return new BillingResult(BillingResponseCode.ERROR);
        }
        final Purchase purchase = new Purchase(sku);
        owned.add(purchase);
        mainHandler.post(new Runnable() {
            public void run() {
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        final BillingResult result = new BillingResult(code);
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // skuType is ignored; every owned purchase is returned.
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : owned) {
            records.add(new PurchaseHistoryRecord(purchase.getSku()));
        }
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener purchasesListener;

        /**
         * A no-op; the real build() throws without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
            return this;
        }

        /**
         * No listener check, unlike the real builder.
         */
        public BillingClient build() {
            return new BillingClient(purchasesListener);
        }
    }
}
