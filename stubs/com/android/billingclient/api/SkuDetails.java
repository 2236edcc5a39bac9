// Stand-in for Google Play's billing library, which is not served here (see BillingClient).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceAmountMicros;

    // Only a test's own call makes a product (see BillingClient.offer).
    public SkuDetails(String sku, String price, long priceAmountMicros) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
