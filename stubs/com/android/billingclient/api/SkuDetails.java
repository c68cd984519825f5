// Stand-in for Google Play Billing (see BillingClient).
package com.android.billingclient.api;

/** A product of the store's catalogue with its price. */
public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;

    SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode, String title) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
    }

    /**
     * The title is returned as listed; the real getTitle also carries the app's name in
     * parentheses.
     */
    public String getTitle() {
        return title;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
