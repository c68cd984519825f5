/*
 * A page that starts a Google Play in-app purchase as soon as its view is created. It reads the
 * PayOrderInfo passed in the activity intent under "order" and points the shared GooglePayManager
 * at this page and order. It then either buys at once or first connects the billing client.
 * Results arrive later through GooglePayManager and close this page with finishWithResult, while
 * the cancel button closes it with code -3001.
 */
package app.pay.google;

import app.report.tags.PerfTag;
import app.report.tags.TagManager;
import app.res.SdkHelper;
import app.ui.base.PageController;
import app.ui.base.PageStack;
import platform.util.MessageUtil;
import app.util.StatisticsHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.baidu.platformsdk.PayOrderInfo;

import java.lang.ref.WeakReference;

public class GooglePayController extends PageController
{

    /**
     * Set to this page in createView, so the cancel listener reads its context through it.
     */
    public PageController controller;
    public TextView cancelButton;

    public GooglePayController(PageStack host)
    {
        super(host);
    }

    @Override
    public View createView(Activity activity)
    {
        controller = this;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(
                SdkHelper.resolveResourceId(getContext(), "bdp_view_controller_google_pay_check", "layout"), null);
        cancelButton = view.findViewById(
                SdkHelper.resolveResourceId(getContext(), "tv_cancel", "id"));
        // 发起支付
        PayOrderInfo orderInfo = activity.getIntent().getParcelableExtra("order");

        StatisticsHelper.getInstance(host.activity).logEvent("bd_sdk_pay_start");

        GooglePayManager manager = GooglePayManager.instance;
        manager.info = orderInfo;
        // Weak reference, so the manager's later purchase callbacks may find the page gone.
        manager.controllerRef = new WeakReference<PageController>(this);
        // 如果没有初始化
        if (manager.billingClient == null)
        {
            // The manager must already hold a billing client before this page is shown; the client
            // may be rebuilt below for this page's activity but is not created from nothing here.
            throw new RuntimeException("please call init() method in your GameActivity first");
        }
        Activity hostActivity = host.activity;
        // A device without Google Play only gets a failure tag here, and the flow still goes on.
        if (!MessageUtil.isGooglePlayAvailable(hostActivity))
        {
            TagManager.enqueue(hostActivity,
                    new PerfTag(57)
                            .setStatus(Status.fail, "your device can not support google pay", orderInfo
                                    .getCooperatorOrderSerial()));
        }

        // When the host activity differs from the one the client was built on, a new client is
        // built on it with the manager's purchase listener, since launchBillingFlow later uses
        // activityRef.
        if (manager.billingClient == null || hostActivity != manager.activityRef.get())
        {
            manager.activityRef = new WeakReference<>(hostActivity);

            manager.billingClient = BillingClient.newBuilder(manager.activityRef
                    .get()).setListener(manager.purchasesListener)
                    .enablePendingPurchases().build();
        }

        manager.connectPending = true;
        // A ready client buys at once. Otherwise connectionState decides: 1 with a ready client
        // buys now, 1 without one or 0 starts a connection whose listener resumes the request, and
        // any other value fails the request with an empty message.
        if (manager.billingClient.isReady())
        {
            manager.startPurchase(this, orderInfo);
        } else if (manager.connectPending)
        {
            PendingPurchaseRequest request = new PendingPurchaseRequest(manager, this, orderInfo);
            if (manager.connectionState.get() == 1 && manager.billingClient.isReady())
            {
                GooglePayManager.setConnectPending(request.manager, false);
                request.manager.startPurchase(request.controller, request.orderInfo);
            } else if (manager.connectionState.get() == 1 && !manager.billingClient.isReady())
            {
                manager.billingClient.startConnection(new BillingConnectionListener(manager, request));
            } else if (manager.connectionState.get() == 0)
            {
                manager.billingClient.startConnection(new BillingConnectionListener(manager, request));
            } else
            {
                request.onConnectFailed("");
            }
        } else
        {
            TagManager.enqueue(manager.controllerRef.get().getContext(),
                    new PerfTag(57)
                            .setStatus(Status.fail, "connect google play failed", orderInfo
                                    .getCooperatorOrderSerial()));
            finishWithResult(-3002, getContext().getString(
                    SdkHelper.resolveResourceId(getContext(), "bdp_pay_failed", "string")), null);
        }
        return view;
    }

    @Override
    public void onViewCreated(Activity activity, View view)
    {
        // Cancel reports -3001 with the localized cancel text under the same result keys that
        // finishWithResult uses. It then destroys the stack, which finishes the activity.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PageStack pageStack = GooglePayController.this.host;
                String desc = controller.getContext().getString(SdkHelper.resolveResourceId
                        (controller.getContext()
                                , "bdp_pay_canceled", "string"));
                Intent intent = new Intent();
                intent.putExtra("intent_key_callback_result_code", -3001);
                intent.putExtra("intent_key_callback_result_desc", desc);
                intent.putExtra("intent_key_callback_extradata", (Parcelable) null);
                pageStack.activity.setResult(Activity.RESULT_OK, intent);
                pageStack.destroy();
            }
        });
    }
}
