// Stand-in for Google Play's billing library, which is not served here (see BillingClient).
package com.android.billingclient.api;

/**
 * Unlike the library's class, this stub has no getters.
 */
public class PurchaseHistoryRecord {
    final String sku;

    PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }
}
