// Stand-in for Google Play's billing library, which is not served here (see BillingClient).
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged = false;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        // This stub always reports PURCHASED; the real class reads the state from the purchase
        // data, which can be pending.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + purchaseToken + "\",\"acknowledged\":" + acknowledged + "}";
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
