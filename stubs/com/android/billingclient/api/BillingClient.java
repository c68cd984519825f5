// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x/4.x), served only from
// Google's Maven, not here. It plays an unpaid Play store: products exist only once a test puts
// them (setProduct), a launched purchase flow ends with nothing bought (USER_CANCELED) unless a
// test has set the next purchase (setNextPurchase), and bought items stay owned until consumed.
// Callbacks arrive on the main thread, as from the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The store's catalogue (product id → details) and the owned, unconsumed purchases. */
    private static final Map<String, SkuDetails> products = new HashMap<String, SkuDetails>();
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static String nextPurchaseSku;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: puts a product in the store's catalogue. */
    public static synchronized void setProduct(String sku, long priceAmountMicros, String currencyCode) {
        products.put(sku, new SkuDetails(sku, priceAmountMicros, currencyCode));
    }

    /** Test hook: the next purchase flow for this product ends bought. */
    public static synchronized void setNextPurchase(String sku) {
        nextPurchaseSku = sku;
    }

    /** Test hook: empties the catalogue and the owned purchases. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        nextPurchaseSku = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("a listener and enablePendingPurchases are required");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<Purchase>(owned));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = products.get(sku);
                if (details != null) {
                    found.add(details);
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Opens the purchase flow. OK only means it opened; the outcome reaches the listener given to
     * the builder.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSkuDetails().getSku();
        final Purchase bought;
        synchronized (BillingClient.class) {
            if (!products.containsKey(sku)) {
                return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product " + sku);
            }
            if (sku.equals(nextPurchaseSku)) {
                nextPurchaseSku = null;
                bought = new Purchase(UUID.randomUUID().toString());
                owned.add(bought);
            } else {
                bought = null;
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (bought != null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                            Collections.singletonList(bought));
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                            "nothing bought"), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (int i = 0; i < owned.size(); i++) {
                if (owned.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                    owned.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        final BillingResult result = removed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }
}
