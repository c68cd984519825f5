// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x/4.x), served only from
// Google's Maven, not here. It plays an unpaid Play store: its catalogue is the game's products as
// listed in the store console, here the file stubs/com/android/billingclient/products.json
// ({"<sku>": {"price": "0.99", "currency": "USD", "title": "…"}}, read from the working directory,
// or the path in the system property billing.products). A launched purchase flow shows the
// store's purchase sheet, which only cancels (USER_CANCELED); only a test's own call
// (setNextPurchase) makes the next flow end bought. Bought items stay owned until consumed.
// Callbacks arrive on the main thread, as from the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    /**
     * These are only some of the real codes; the real class also has SERVICE_DISCONNECTED,
     * BILLING_UNAVAILABLE, ERROR and ITEM_ALREADY_OWNED, none of which this stub returns.
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * There is no SUBS type, which the real class has.
     */
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The store's catalogue (product id → details) and the owned, unconsumed purchases. */
    private static final Map<String, SkuDetails> products = new HashMap<String, SkuDetails>();
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static String nextPurchaseSku;
    private static boolean catalogueRead;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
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
        catalogueRead = false;
    }

    /** Adds the products of the store console's file to the catalogue, once. */
    private static void readCatalogue() {
        if (catalogueRead) {
            return;
        }
        catalogueRead = true;
        File file = new File(System.getProperty("billing.products", "stubs/com/android/billingclient/products.json"));
        if (!file.isFile()) {
            return;
        }
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
                String sku = it.next();
                JSONObject product = all.getJSONObject(sku);
                long micros = new BigDecimal(product.getString("price")).movePointRight(6).longValueExact();
                products.put(sku, new SkuDetails(sku, micros, product.getString("currency"), product.optString("title", sku)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad product file " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * The context is ignored here; the real builder's build throws when it is null.
     */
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

    /**
     * Setup always ends OK and onBillingServiceDisconnected is never called, whereas the real
     * client binds the Play Store service and may report BILLING_UNAVAILABLE or a disconnect.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * The type and readiness are ignored, so every owned purchase is returned even before setup
     * finishes; the real call filters by type and answers SERVICE_DISCONNECTED when not ready.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<Purchase>(owned));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        // As in the other calls here, readiness and the SKU type are not checked, unlike the real
        // client.
        synchronized (BillingClient.class) {
            readCatalogue();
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
     * the builder: bought when a test set this product as the next purchase, else canceled once
     * the person closes the purchase sheet.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails details = params.getSkuDetails();
        final String sku = details.getSku();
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
        if (bought != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                            Collections.singletonList(bought));
                }
            });
        } else {
            String price = BigDecimal.valueOf(details.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
            new AlertDialog.Builder(activity)
                    .setTitle("Google Play")
                    .setMessage(details.getTitle() + "\n" + price + " " + details.getPriceCurrencyCode()
                            + "\nNo payment method can be used in this store.")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                                    "nothing bought"), null);
                        }
                    })
                    .show();
        }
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
