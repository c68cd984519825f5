/*
 * Holds the manager, page and order needed to report a failed billing connection. onConnectFailed
 * first clears the manager's connect-pending flag, then queues a PerfTag 57 failure carrying the
 * order's cooperator serial, and then ends the page.
 */
package app.pay.google;

import app.report.tags.PerfTag;
import app.report.tags.TagManager;
import app.res.SdkHelper;
import app.ui.base.PageController;

import com.baidu.platformsdk.PayOrderInfo;

/**
 * A purchase parked until the billing client connects (BillingConnectionListener), which then
 * starts it or, when the connection fails, calls onConnectFailed.
 */
public class PendingPurchaseRequest implements GooglePayManager.PendingPurchase
{
    public final GooglePayManager manager;
    public final PageController controller;
    public final PayOrderInfo orderInfo;

    public PendingPurchaseRequest(GooglePayManager manager, PageController controller, PayOrderInfo orderInfo)
    {
        this.manager = manager;
        this.controller = controller;
        this.orderInfo = orderInfo;
    }

    /**
     * Google Play could not be reached: the purchase is dropped, a failure tag is queued and the
     * page ends with -3002.
     */
    public void onConnectFailed(String message)
    {
        // Cleared before anything else, so the flag is already reset even if a later step throws.
        GooglePayManager.setConnectPending(manager, false);
        TagManager.enqueue(controller.getContext(),
                new PerfTag(57).setStatus(Status.fail, "connect google play failed: " + message,
                        orderInfo.getCooperatorOrderSerial()));
        // The text is looked up by the resource name bdp_pay_failed at runtime, so a string with
        // that name must exist.
        controller.finishWithResult(-3002, controller.getContext().getString(
                SdkHelper.resolveResourceId(controller.getContext(), "bdp_pay_failed", "string")), null);
    }
}
