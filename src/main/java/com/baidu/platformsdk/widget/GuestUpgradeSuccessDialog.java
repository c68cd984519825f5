/*
 * Shows a dialog from a layout resolved by resource name, in which an OK button and a close view
 * both dismiss it. onInflateView looks up both views and gives them one shared listener. The back
 * key is ignored, and onScreenOrientationChanged sizes the window from the screen size minus 15 dp
 * on each side.
 */
package com.baidu.platformsdk.widget;

import app.res.SdkHelper;
import platform.util.MessageUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class GuestUpgradeSuccessDialog extends BaseDialog {
    private View btn_ok;
    private View dialog_close;
    private boolean visible;
    private View.OnClickListener close_listener;
    private String content;


    public GuestUpgradeSuccessDialog(Context context) {
        super(context);
    }

    /**
     * The empty override keeps the back key from closing the dialog, leaving the two views wired
     * below to dismiss it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public View onInflateView(LayoutInflater inflater) {
        int viewId = SdkHelper.resolveResourceId(context, "bdp_dialog_visitor_bind_suc", "layout");
        View view = inflater.inflate(viewId, null);
        int btnOkId = SdkHelper.resolveResourceId(context, "btn_ok", "id");
        btn_ok = view.findViewById(btnOkId);
        int dialog_closeId = SdkHelper.resolveResourceId(context, "dialog_close", "id");
        dialog_close = view.findViewById(dialog_closeId);
        // One listener instance serves both views, so OK and close behave identically.
        close_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        btn_ok.setOnClickListener(close_listener);
        dialog_close.setOnClickListener(close_listener);
        return view;
    }

    @Override
    public void onScreenOrientationChanged() {
        int orientation = MessageUtil.getOrientation(context);
        int padding = MessageUtil.dpToPx(context, 15.0F);
        // 1: 按屏幕宽度, 0: 按屏幕高度, 其他为 0
        int width = 0;
        if (orientation == 1) {
            width = MessageUtil.getScreenWidth(context) - padding * 2;
        } else if (orientation == 0) {
            width = MessageUtil.getScreenHeight(context) - padding * 2;
        }
        // An orientation other than 1 or 0 leaves a width of 0 passed to setLayout.
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    public GuestUpgradeSuccessDialog setContent(String vip_tip) {
        this.content = vip_tip;
        return this;
    }

}
