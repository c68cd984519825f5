/*
 * A dialog with change-account, account-login and close actions. The setters store the listeners
 * and the change-account visibility, and onInflateView applies them once during the first
 * onCreate, so they must be set before the dialog is shown. The back key is ignored, so closing
 * relies on the supplied listeners or the caller. The width uses 15dp side padding instead of the
 * base class's 18dp.
 */
package com.baidu.platformsdk.widget;

import app.res.SdkHelper;
import platform.util.MessageUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class GuestUpgradeFailedDialog extends BaseDialog{
    private String content;
    private boolean visible;

    /**
     * An empty override, so the back key does not cancel the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    public GuestUpgradeFailedDialog(Context context) {
        super(context);
    }
    @Override
    public View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(SdkHelper.resolveResourceId(context, "bdp_dialog_visitor_bind_fail", "layout"), null);
        btn_change_account =  view.findViewById(SdkHelper.resolveResourceId(context, "btn_change_account", "id"));
        btn_account_login = view.findViewById(SdkHelper.resolveResourceId(context, "btn_account_login", "id"));
        imgClose = view.findViewById(SdkHelper.resolveResourceId(context, "imgClose", "id"));

        // A listener that was never set leaves its button without a click handler.
        btn_change_account.setOnClickListener(change_account_listener);
        btn_account_login.setOnClickListener(account_login_listener);
        imgClose.setOnClickListener(close_listener);
        // visible defaults to false, so change-account stays hidden unless
        // setAccountChangeListener(true, ...) was called.
        btn_change_account.setVisibility(visible ? View.VISIBLE : View.GONE);

        return view;
    }

    public GuestUpgradeFailedDialog setContent(String content) {
        this.content = content;
        return this;
    }

    private Button btn_change_account;
    private Button btn_account_login;
    private ImageView imgClose;
    private View.OnClickListener change_account_listener;
    private View.OnClickListener account_login_listener;
    private View.OnClickListener close_listener;
    public GuestUpgradeFailedDialog setAccountChangeListener(boolean visible, View.OnClickListener listener) {

        change_account_listener = listener;
        this.visible = visible;
        return this;
    }
    public GuestUpgradeFailedDialog setAccountLoginListener(View.OnClickListener listener) {
        account_login_listener = listener;
        return this;
    }

    public GuestUpgradeFailedDialog setColseListener(View.OnClickListener listener)
    {
        close_listener = listener;
        return this;
    }

    @Override
    public void onScreenOrientationChanged() {
        int orient = MessageUtil.getScreenOrientation(context);
        int width = 0;
        int padding = MessageUtil.dpToPx(context, 15.0F);
        if (orient == 1) {
            width = MessageUtil.getScreenHeight(context) - 2 * padding;
        } else if (orient == 0) {
            width = MessageUtil.getScreenWidth(context) - 2 * padding;
        }
        this.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
