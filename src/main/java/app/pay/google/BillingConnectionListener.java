/*
 * Receives the result of a Google Play billing connection attempt and updates the shared
 * GooglePayManager. It records the outcome in connectionState. On success it either continues a
 * purchase that was waiting on the connection or, when none was waiting, sends already owned
 * in-app purchases through handlePurchase again. On failure a waiting purchase is ended through
 * its request object, and on disconnection it is closed with code -3002.
 */
package app.pay.google;

import app.report.tags.PerfTag;
import app.report.tags.TagManager;
import app.res.SdkHelper;
import app.ui.base.PageController;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

// 定义监听器
public class BillingConnectionListener implements BillingClientStateListener
{
    /**
     * Shared manager whose billingClient, connectionState and purchase methods these callbacks
     * use.
     */
    public final GooglePayManager manager;
    /**
     * Null for a plain connect; otherwise it is cast to PendingPurchaseRequest, whose manager,
     * controller and orderInfo drive the resumed purchase.
     */
    public final GooglePayManager.PendingPurchase pendingPurchase;

    // 构造时传入监听
    public BillingConnectionListener(GooglePayManager manager, GooglePayManager.PendingPurchase pendingPurchase)
    {
        this.manager = manager;
        this.pendingPurchase = pendingPurchase;
    }

    // Google play连接结果
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            // 连接是否成功的状态:0,未连接;1,已成功连接;2,重连或连接失败
            manager.connectionState.set(1);
            Log.d("GooglePlayBilling", "connect to Google play success!");
            // Without a waiting purchase, owned in-app items are queried so that purchases paid
            // but not yet reported go through server notification and consumption again.
            if (pendingPurchase == null)
            {
                // 恢复购买，也需要重复消耗，PurchasesResult里面包含恢复的产品信息
                Purchase.PurchasesResult purchasesResult = manager.billingClient.queryPurchases(BillingClient
                        .SkuType.INAPP);
                for (Purchase purchase : purchasesResult.getPurchasesList())
                {
                    manager.handlePurchase(purchase);
                }
            } else
            {
                // 没有购买，根据传递的 InAppSKU 发起
                PendingPurchaseRequest request = (PendingPurchaseRequest) pendingPurchase;
                // Clears the manager's connectPending flag before the purchase starts for the
                // stored controller and order.
                GooglePayManager.setConnectPending(request.manager, false);
                request.manager.startPurchase(request.controller, request.orderInfo);

            }

        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.DEVELOPER_ERROR)
        {
            // Any non-OK result sets state 2, and a waiting request is told through
            // onConnectFailed with the library's debug message.
            manager.connectionState.set(2);
            Log.e("GooglePlayBilling", "responseCode: " + billingResult.getResponseCode() +
                    "-> " + billingResult.getDebugMessage());
            if (pendingPurchase != null)
            {
                ((PendingPurchaseRequest) pendingPurchase).onConnectFailed(billingResult.getDebugMessage());
            }
        } else
        {
            manager.connectionState.set(2);
            Log.e("GooglePlayBilling", "responseCode: " + billingResult.getResponseCode() +
                    "-> " + billingResult.getDebugMessage());
            if (pendingPurchase != null)
            {
                ((PendingPurchaseRequest) pendingPurchase).onConnectFailed(billingResult.getDebugMessage());
            }
        }
    }

    // 与Google play连接断开
    @Override
    public void onBillingServiceDisconnected()
    {
        Log.d("GooglePlayBilling", "disconnected to Google play!");
        // State 0 lets a later GooglePayController.createView start a fresh connection instead of
        // failing at once.
        manager.connectionState.set(0);
        if (pendingPurchase != null)
        {
            PendingPurchaseRequest request = (PendingPurchaseRequest) pendingPurchase;
            GooglePayManager.setConnectPending(request.manager, false);
            // The failure tag takes its context from the manager's controllerRef, which must still
            // hold a page here. The page closed with -3002 and the failure text is the one stored
            // in the request.
            TagManager.enqueue(request.manager.controllerRef.get().getContext(),
                    new PerfTag(57).setStatus(Status.fail, "connect google play failed",
                            request.orderInfo.getCooperatorOrderSerial()));
            PageController controller = request.controller;
            controller.finishWithResult(-3002, controller.getContext().getString(
                    SdkHelper.resolveResourceId(request.controller.getContext(), "bdp_pay_failed", "string")), null);
        }
    }

}
