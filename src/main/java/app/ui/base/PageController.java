/*
 * Base class for one page of a PageStack. The stack calls createView and onViewCreated when it
 * pushes the page, and refreshNetworkState whenever the page is shown. It forwards activity
 * results and back presses to the page, and calls release when the page is popped.
 * finishWithResult ends the whole flow by setting the activity result and destroying the stack,
 * and subclasses override the empty hooks.
 */
package app.ui.base;

import app.account.auth.CancelableCallback;
import platform.util.MessageUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.baidu.platformsdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class PageController {

    public Bundle savedState;
    public PageStack host;
    public LoadingDialog loadingDialog;
    /**
     * Callbacks owned by this page; release marks each one cancelled.
     */
    public List<CancelableCallback<?>> pendingTasks;
    /**
     * Receivers registered on the host activity for this page; release unregisters them.
     */
    public List<BroadcastReceiver> receivers;
    /**
     * Last seen network type; stays -1 until the page is first shown.
     */
    public int networkType = -1;

    public PageController(PageStack host) {
        this.host = host;
        // The host's activity must already be set when a page is built, since the loading dialog
        // is made from it.
        loadingDialog = new LoadingDialog(getActivity());
        pendingTasks = new ArrayList<CancelableCallback<?>>();
        receivers = new ArrayList<BroadcastReceiver>();
    }

    public final Activity getActivity() {
        return host.activity;
    }

    public final Context getContext() {
        // Application context of the host activity, not the activity itself.
        return getActivity().getApplicationContext();
    }

    // 刷新当前网络
    public final void refreshNetworkState(boolean isResume, Bundle arguments) {
        // A first show records the network type and calls onShow(true). A return to the page
        // updates the type if it changed and calls onShow(false).
        if (isResume) {
            networkType = MessageUtil.getNetworkType(host.activity);
            onShow(true, arguments);
        } else {
            int currentType = MessageUtil.getNetworkType(host.activity);
            if (currentType != networkType) {
                // 当前已显示的页面, 网络发生变化
                networkType = currentType;
            }
            onShow(false, arguments);
        }
    }

    public void onShow(boolean inited, Bundle arguments) {
    }

    /**
     * Every pending callback is marked with cancelled=true, then each receiver is unregistered from
     * host.activity. Null entries are skipped. Both lists end empty, so a second call does
     * nothing.
     */
    public void release() {
        for (int i = 0; i < pendingTasks.size(); i++) {
            CancelableCallback<?> callback = pendingTasks.get(i);
            if (callback != null) {
                callback.cancelled = true;
            }
        }
        pendingTasks.clear();

        // 取消所有已注册的receiver
        for (int i = 0; i < receivers.size(); i++) {
            BroadcastReceiver receiver = receivers.get(i);
            if (receiver != null) {
                host.activity.unregisterReceiver(receiver);
            }
        }
        receivers.clear();
    }

    public final void showLoading(int textResId) {
        // Skipped once the activity is finishing, so no dialog appears on a closing window.
        if (host.activity != null && !host.activity.isFinishing()) {
            loadingDialog.loadStatusShow(textResId);
        }
    }

    public final void hideLoading() {
        if (host.activity != null && !host.activity.isFinishing()) {
            loadingDialog.loadStatusHide();
        }
    }

    public final void showLoadingText(String text) {
        if (host.activity != null && !host.activity.isFinishing()) {
            loadingDialog.loadStatusShow(null);
        }
    }

    public View createView(Activity activity) {
        return null;
    }

    public void onViewCreated(Activity activity, View view) {

    }

    public final <T extends Parcelable> void finishWithResult(final int resultCode,
            final String resultDesc, T extraData) {
        // The activity result is always RESULT_OK, and the outcome travels in the extras: the
        // payment pages use 0 for success, -3001 for cancel and -3002 for failure. Destroying the
        // host then finishes the activity.
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", resultDesc);
        intent.putExtra("intent_key_callback_extradata", extraData);
        host.activity.setResult(Activity.RESULT_OK, intent);

        host.destroy();
    }

    public void onActivityResult(int resultCode, Intent data) {

    }

    public boolean handleActivityResult(int requestCode, int resultCode,
            Intent data) {

        boolean processed = true;

        // Only request code 0 is handled here, through onActivityResult; any other code returns
        // false so the stack offers it to the page below.
        switch (requestCode) {
            case 0:
                onActivityResult(resultCode, data);
                break;

            default:
                processed = false;
                break;

        }

        return processed;
    }

    public boolean onBackPressed() {
        // False lets the stack pop this page; an override returns true to keep it.
        return false;
    }

}
