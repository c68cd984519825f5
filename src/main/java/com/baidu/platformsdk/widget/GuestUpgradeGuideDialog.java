/*
 * Builds a dialog from a layout resolved by resource name and wires three views to listeners that
 * callers supply through chained setters: an upgrade button, a close image and a give-up view. The
 * setters only store values. onInflateView reads those values when it builds the view, so the
 * setters must be called before inflation for the views to pick them up. Back presses are ignored,
 * and the window width is recomputed from the screen size when orientation changes.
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

public class GuestUpgradeGuideDialog extends BaseDialog {
    private String guest;
    private String content;
    public View btnGiveUpAccount;
    private View.OnClickListener enter_game_listener;
    private View.OnClickListener upgrade_listener;
    private Button btnUpgrade;
    private ImageView imgClose;
    private boolean visible;
    private View.OnClickListener close_listener;
    private View.OnClickListener give_up_listener;

    public GuestUpgradeGuideDialog(Context context) {
        super(context);
    }

    /**
     * Does not call the superclass, so the back key leaves the dialog open.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public View onInflateView(LayoutInflater inflater) {
        int viewId = SdkHelper.resolveResourceId(context, "bdp_dialog_visitor_bind_guide", "layout");
        View view = inflater.inflate(viewId, null);
        int btnUpgradeId = SdkHelper.resolveResourceId(context, "btnUpgrade", "id");
        btnUpgrade = (Button) view.findViewById(btnUpgradeId);

        int btnGiveUpId = SdkHelper.resolveResourceId(context,"btn_give_up_account","id");
        btnGiveUpAccount = view.findViewById(btnGiveUpId);

        int imgCloseId = SdkHelper.resolveResourceId(context, "imgClose", "id");
        imgClose = (ImageView) view.findViewById(imgCloseId);

        // The listeners are copied from the fields at this point. A null field leaves that view
        // without a click handler, and later setter calls do not reach these views.
        btnUpgrade.setOnClickListener(upgrade_listener);
        imgClose.setOnClickListener(close_listener);
        btnGiveUpAccount.setOnClickListener(give_up_listener);
        // visible defaults to false, so the upgrade button stays gone unless setUpgradeListener
        // was passed true.
        btnUpgrade.setVisibility(visible ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onScreenOrientationChanged() {
        // Example: with a screen width of 1080 pixels and 15 dp converting to 45 pixels,
        // orientation 1 gives 1080 - 90 = 990. Any other orientation value except 0 leaves width
        // at 0.
        int orientation = MessageUtil.getOrientation(context);
        int padding = MessageUtil.dpToPx(context, 15.0F);
        // 1: 按屏幕宽度, 0: 按屏幕高度, 其他为 0
        int width = 0;
        if (orientation == 1) {
            width = MessageUtil.getScreenWidth(context) - padding * 2;
        } else if (orientation == 0) {
            width = MessageUtil.getScreenHeight(context) - padding * 2;
        }
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns this so the setters can be chained; vis shows (true) or hides the upgrade button.
     */
    public GuestUpgradeGuideDialog setUpgradeListener(boolean vis, View.OnClickListener listener) {
        this.upgrade_listener = listener;
        this.visible = vis;
        return this;
    }

    public GuestUpgradeGuideDialog setColseListener(View.OnClickListener listener) {
        this.close_listener = listener;
        return this;
    }

    public GuestUpgradeGuideDialog setContent(String account, String vip_tip) {
        this.guest = account;
        this.content = vip_tip;
        return this;
    }

    public GuestUpgradeGuideDialog setEnterGameListener(View.OnClickListener listener) {
        this.enter_game_listener = listener;
        return this;
    }

    public GuestUpgradeGuideDialog setGiveUpListener(View.OnClickListener listener){
        this.give_up_listener = listener;
        return this;
    }
}
