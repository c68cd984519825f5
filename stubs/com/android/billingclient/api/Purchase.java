// Stand-in for Google Play Billing (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

/** A bought product, identified by its purchase token. */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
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

    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED; the real state can also be PENDING while payment is awaited.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
