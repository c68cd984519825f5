/*
 * Drives a Google Play one-time purchase end to end through a single shared instance.
 * startPurchase looks up the product, copies its currency and price into the order, and asks the
 * game server to create the order. On success it launches the billing flow on the stored activity.
 * Google Play then reports to purchasesListener, which closes the page with the outcome and hands
 * each bought item to handlePurchase. handlePurchase sends the purchase token to the server and
 * afterwards consumes the item, and consumeListener only logs the result. GooglePayController sets
 * the page, activity, billing client and current order as public fields before startPurchase runs.
 */
package app.pay.google;

import app.account.auth.CallbackDispatcher;
import app.account.login.CoinPayRequest;
import app.account.login.ProductPayRequest;
import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.common.state.RequestClient;
import app.report.tags.PerfTag;
import app.report.tags.TagManager;
import app.res.SdkHelper;
import app.ui.base.PageController;
import platform.util.MessageUtil;
import app.util.StatisticsHelper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GooglePayManager
{

    /**
     * Single shared instance; GooglePayController and BillingConnectionListener read and write its
     * fields directly.
     */
    public static GooglePayManager instance = new GooglePayManager();

    /**
     * Page to close with the purchase result; being weak, it may be gone when late billing
     * callbacks arrive.
     */
    public WeakReference<PageController> controllerRef;
    /**
     * Activity the billing client was built on, and the one the billing flow is launched from.
     */
    public WeakReference<Activity> activityRef;
    public BillingClient billingClient;
    /**
     * Current order, used by the purchase listener for its tags and by handlePurchase for the
     * delivery request.
     */
    public PayOrderInfo info;
    // 是否可以发起连接
    public boolean connectPending = true;
    /**
     * Read by GooglePayController to choose between buying, connecting and failing; written only
     * by BillingConnectionListener, and starts at 0 so the first page connects.
     */
    public AtomicInteger connectionState = new AtomicInteger(0);

    // 定义监听器
    public interface PendingPurchase
    {
    }

    /**
     * Writes the flag on the given manager and returns the value just set.
     */
    public static boolean setConnectPending(GooglePayManager manager, boolean connectPending)
    {
        manager.connectPending = connectPending;
        return connectPending;
    }

    /**
     * Starts a connection whose listener carries no waiting purchase, so on success it re-sends
     * owned purchases instead of buying; the argument is not passed on.
     */
    public final void connect(PendingPurchase pendingPurchase)
    {
        billingClient.startConnection(new BillingConnectionListener(this, null));
    }

    /**
     * Entry point of a purchase. The client must be connected, and the controller passed here, not
     * controllerRef, is the page closed on most failures.
     */
    public final void startPurchase(final PageController controller, final PayOrderInfo orderInfo1)
    {
        // 关联商品信息
        ArrayList<String> skuProductIds = new ArrayList<>();
        // Only one product id is queried, so the first SkuDetails returned is taken as that
        // product.
        skuProductIds.add(orderInfo1.getProductId());
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuProductIds).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener()
                {

                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                            @Nullable final List<SkuDetails> skuDetailsList)
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            // 查询商品成功
                            if (skuDetailsList != null && skuDetailsList.size() > 0)
                            {
                                // 发起支付
                                final SkuDetails details = skuDetailsList.get(0);
                                // 传递货币和金额
                                orderInfo1.setCurrencyCode(details.getPriceCurrencyCode());
                                // Price micros are millionths of the currency unit, so dividing by
                                // 10000 gives hundredths: 4990000 micros (4.99) becomes 499.
                                orderInfo1.setTotalPriceCent(details.getPriceAmountMicros() / 10000L);

                                // Context for the server request comes from the weak activity
                                // reference and is null if that activity has been collected.
                                Context context = activityRef.get();
                                PayOrderInfo payInfo = orderInfo1;
                                ICallback orderCallback = new ICallback()
                                {
                                    @Override
                                    public void onCallback(int resultCode, String resultDesc, Object extraData)
                                    {
                                        // Result code 0 from the order request means the server
                                        // created the order; only then is the billing UI opened on
                                        // the current activity.
                                        if (resultCode == 0)
                                        {
                                            BillingFlowParams billingFlowParams = BillingFlowParams
                                                    .newBuilder().setSkuDetails(details).build();
                                            BillingResult billingResult = billingClient
                                                    .launchBillingFlow(activityRef.get(), billingFlowParams);
                                            int responseCode = billingResult.getResponseCode();
                                            // An OK launch only means the billing UI opened; the
                                            // payment outcome arrives later in purchasesListener.
                                            if (responseCode == BillingClient.BillingResponseCode.OK)
                                            {
                                                StatisticsHelper.getInstance(controller.getContext()).logEvent("bd_sdk_pay_api_success");
                                            } else
                                            {
                                                String desc = "LaunchBillingFlow Failed: " + responseCode;
                                                StatisticsHelper.getInstance(controller.getContext()).logEvent("bd_sdk_pay_api_failed");
                                                // Launch failures tag through controllerRef but
                                                // close the controller passed to startPurchase.
                                                TagManager.enqueue(controllerRef.get().getContext(),
                                                        new PerfTag(57)
                                                                .setStatus(Status.fail, desc, orderInfo1
                                                                        .getCooperatorOrderSerial()));
                                                controller.finishWithResult(-3002,
                                                        controller.getContext().getString(SdkHelper.resolveResourceId(controller
                                                                        .getContext(),
                                                                "bdp_pay_failed", "string")), null);
                                            }
                                        } else
                                        {
                                            TagManager.enqueue(controllerRef.get().getContext(),
                                                    new PerfTag(57)
                                                            .setStatus(Status.fail, "Create order failed",
                                                                    orderInfo1.getCooperatorOrderSerial()));
                                            controller.finishWithResult(-3002,
                                                    controller.getContext().getString(SdkHelper.resolveResourceId(controller
                                                                    .getContext(),
                                                            "bdp_pay_failed", "string")), null);
                                        }
                                    }
                                };
                                String token = AccountManager.ApiEndpoints.instance.getToken();
                                // The order request uses act 395 in mode 4, carries the priced
                                // order and the account token, and its answer goes to
                                // orderCallback through CallbackDispatcher.
                                PayOrderInfo requestInfo = payInfo == null ? new PayOrderInfo() : payInfo;
                                CoinPayRequest request = new CoinPayRequest(context, AppConfig.defaultUrl,
                                        AccountManager.ApiEndpoints.instance);
                                request.setMode(4);
                                request.act = 395;
                                request.orderInfo = requestInfo;
                                request.accessToken = token;
                                new RequestClient().send(request, new CallbackDispatcher(orderCallback));

                            } else
                            {
                                // An OK query with no details means the product id was not
                                // returned by Google Play; the page closes with -3002.
                                Log.e("GooglePlayBilling", "Google play内购商品未配置");
                                String desc = "Can not get product("
                                        + orderInfo1.getProductId()
                                        + ") form Google play console";
                                TagManager.enqueue(controllerRef.get().getContext(),
                                        new PerfTag(57)
                                                .setStatus(Status.fail, desc, orderInfo1
                                                        .getCooperatorOrderSerial()));
                                controller.finishWithResult(-3002,
                                        controller.getContext().getString(SdkHelper.resolveResourceId(controller.getContext(),
                                                "bdp_pay_failed", "string")), null);
                            }

                        } else
                        {
                            // A failed query also shows a time-out toast before the failure tag
                            // and the -3002 close.
                            Log.e("GooglePlayBilling", "查询商品失败 -> "
                                    + billingResult.getResponseCode());
                            MessageUtil.showToastById(controllerRef.get()
                                            .getContext(),
                                    SdkHelper.resolveResourceId(controllerRef.get().getContext(), "bdp_request_time_out", "string"));
                            TagManager.enqueue(controllerRef.get().getContext(),
                                    new PerfTag(57)
                                            .setStatus(Status.fail, "Query SkuDetail failed", orderInfo1
                                                    .getCooperatorOrderSerial()));
                            controller.finishWithResult(-3002,
                                    controller.getContext().getString(SdkHelper.resolveResourceId(controller
                                                    .getContext(),
                                            "bdp_pay_failed", "string")), null);
                        }
                    }
                });
    }

    // 监听Google Play的支付状态更新
    public PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener()
    {
        // Google Play calls this after a billing flow. OK with a list closes the page with success
        // before the items are delivered, and user cancellation closes it with -3001. Every other
        // code, including OK with a null list, closes it with -3002 and logs the code with its
        // debug message.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
        {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null)
            {
                // The page may have been collected; the purchases are still handed to
                // handlePurchase when it has.
                if (controllerRef.get() != null)
                {
                    // The success tag names the order stored in info, whatever products the list
                    // holds.
                    TagManager.enqueue(controllerRef.get().getContext(),
                            new PerfTag(57)
                                    .setStatus(Status.success, "", info
                                            .getCooperatorOrderSerial()));
                    StatisticsHelper.getInstance(controllerRef.get().getContext()).logEvent("bd_sdk_pay_success");
                    controllerRef.get().finishWithResult(0,
                            controllerRef.get().getContext().getString(SdkHelper.resolveResourceId(controllerRef.get()
                                            .getContext(),
                                    "bdp_pay_success", "string")), null);
                }
                // Every purchase in the update, not only the current order's, goes through server
                // delivery and consumption.
                for (Purchase purchase : purchases)
                {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                // 取消支付
                Log.d("GooglePlayBilling", "onPurchasesUpdated: 取消购买 -> " + billingResult
                        .getResponseCode());
                // With no page left, a cancel is only logged, with no tag and no result.
                if (controllerRef.get() == null)
                {
                    return;
                }
                TagManager.enqueue(controllerRef.get().getContext(),
                        new PerfTag(57)
                                .setStatus(Status.cancel, "", info.getCooperatorOrderSerial()));
                StatisticsHelper.getInstance(controllerRef.get().getContext()).logEvent("bd_sdk_pay_cancel");
                controllerRef.get().finishWithResult(-3001,
                        controllerRef.get().getContext().getString(SdkHelper.resolveResourceId(controllerRef.get()
                                        .getContext(),
                                "bdp_pay_canceled", "string")), null);
            } else
            {
                Log.e("GooglePlayBilling", "onPurchasesUpdated: 其他错误 -> " + billingResult
                        .getResponseCode());
                // Handle any other error codes
                if (controllerRef.get() == null)
                {
                    return;
                }
                String desc = billingResult.getResponseCode() + ": "
                        + billingResult.getDebugMessage();
                TagManager.enqueue(controllerRef.get().getContext(),
                        new PerfTag(57)
                                .setStatus(Status.fail, desc, info.getCooperatorOrderSerial()));
                controllerRef.get().finishWithResult(
                        -3002,
                        controllerRef.get().getContext().getString(SdkHelper.resolveResourceId(controllerRef.get()
                                .getContext(), "bdp_pay_failed", "string")),
                        null
                );

            }

        }
    };

    /**
     * Reports one purchase to the server with request act 397 in mode 4. It sends the purchase
     * token with the current order, or an empty PayOrderInfo if none is set, and consumes the item
     * once the server answers.
     */
    public void handlePurchase(final Purchase purchase)
    {
        Log.d("GooglePlayBilling", "handlePurchase: 通知服务端进行支付验证");
        // Read when the request is built; null if the activity has been collected.
        Context context = activityRef.get();
        PayOrderInfo orderInfo = info;
        String purchaseToken = purchase.getPurchaseToken();
        final ICallback callback = new ICallback()
        {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object extraData)
            {
                Log.d("GooglePlayBilling", "handlePurchase#onCallback -> resultCode:"
                        + resultCode + "  resultDesc:" + resultDesc);
                // 发完放货通知后消耗
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    // Consumption waits for the server's answer and applies only to items in the
                    // PURCHASED state, so pending items are not consumed here.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                    // Consuming a one-time item lets the same product be bought again; the outcome
                    // is only logged by consumeListener.
                    billingClient.consumeAsync(consumeParams, consumeListener);
                }
            }
        };
        String token = AccountManager.ApiEndpoints.instance.getToken();
        PayOrderInfo requestInfo = orderInfo == null ? new PayOrderInfo() : orderInfo;
        ProductPayRequest request = new ProductPayRequest(context, AppConfig.defaultUrl,
                AccountManager.ApiEndpoints.instance);
        request.accessToken = token;
        request.setMode(4);
        request.act = 397;
        request.orderInfo = requestInfo;
        request.token = purchaseToken;
        new RequestClient().send(request, new CallbackDispatcher(callback));
    }

    /**
     * Prefers the application context of the stored activity and falls back to the page's host
     * activity; returns null when both referents are gone.
     */
    public static Context resolveContext(GooglePayManager value)
    {
        if (value.activityRef.get() != null)
        {
            return value.activityRef.get().getApplicationContext();
        } else if (value.controllerRef.get() != null)
        {
            return value.controllerRef.get().host.activity.getApplicationContext();
        }
        return null;
    }

    // 监听Google Play商品消耗
    public ConsumeResponseListener consumeListener = new ConsumeResponseListener()
    {
        // Logs the consume result at debug level, adding the debug message on failure; nothing
        // else changes.
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
        {
            StringBuilder builder = new StringBuilder();
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                // 消耗成功
                builder.append("onConsumeResponse: 消费成功").append(" -> ")
                        .append(billingResult.getResponseCode());
            } else
            {
                builder.append("onConsumeResponse: 消费失败").append(" -> ")
                        .append(billingResult.getResponseCode())
                        .append(": ")
                        .append(billingResult.getDebugMessage());
            }
            Log.d("GooglePlayBilling", builder.toString());
        }
    };
}
