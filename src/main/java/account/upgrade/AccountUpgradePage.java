/*
 * Shows the guest account upgrade screen and swaps its content area between a phone bind panel and
 * a phone registration panel. createView inflates the layout and caches its widgets, which
 * onViewCreated needs when it builds both panels, shows the bind panel if the stored guest upgrade
 * type is "0", and wires the back, close and link clicks. ModeSwitchListener flips isUsernameMode
 * and may swap in the registration panel while setting isBdAccount, which onBackPressed reads to
 * return to the bind panel. Login results from the bind panel come back through onUpgradeResult,
 * which shows a success dialog, an account-exists dialog or a toast.
 */
package account.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.GuestUpgradeFailedDialog;
import com.baidu.platformsdk.widget.GuestUpgradeSuccessDialog;

import app.common.state.AppState;
import app.res.SdkHelper;
import app.ui.base.PageController;
import app.ui.base.PageStack;
import platform.util.MessageUtil;

public class AccountUpgradePage extends PageController implements ControllerCallback {

    public int mode = 1;
    public ImageView backIcon;
    public ImageView closeIcon;
    public TextView titleText;
    public ImageView topImage;
    public LinearLayout contentLayout;
    public TextView createAccountText;
    public PhoneBindPanel bindPanel;
    public RegPhoneController registerPanel;
    /**
     * True only while ModeSwitchListener has put the registration panel on screen;
     * resetToBdAccount clears it, so back then leaves the page.
     */
    public boolean isBdAccount;
    /**
     * Starts true in the constructor; each tap on createAccountText flips it, and backing out of
     * the registration panel sets it to true again.
     */
    public boolean isUsernameMode;

    /**
     * Mirrors the parsed guest upgrade type; resetToBdAccount forces it to 0.
     */
    public int loginStatus = 0;

    @Override
    public View createView(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = SdkHelper.resolveResourceId(context, "bdp_view_controller_account_upgrade", "layout");
        View viewGroup = inflater.inflate(layoutId, null);
        this.backIcon = (ImageView) viewGroup.findViewById(SdkHelper.resolveResourceId(context, "imgBack", "id"));
        this.titleText = (TextView) viewGroup.findViewById(SdkHelper.resolveResourceId(context, "txtTitle", "id"));
        this.topImage = (ImageView) viewGroup.findViewById(SdkHelper.resolveResourceId(context, "img_top", "id"));
        this.closeIcon = (ImageView) viewGroup.findViewById(SdkHelper.resolveResourceId(context, "imgClose", "id"));
        this.contentLayout = (LinearLayout) viewGroup.findViewById(SdkHelper.resolveResourceId(context, "linView", "id"));
        this.createAccountText = (TextView) viewGroup.findViewById(SdkHelper.resolveResourceId(context, "txtCreateAccount", "id"));
        return viewGroup;
    }

    @Override
    public void onViewCreated(final Activity context, View rootView) {
        // PhoneBindPanel inflates its views in its own constructor, so the content area can later
        // be swapped without inflating again.
        this.bindPanel = new PhoneBindPanel(this, true, this);
        this.registerPanel = new RegPhoneController(this, false, this);
        // Cleared so that only a panel added by resetToBdAccount appears; for an empty or non-zero
        // upgrade type the content area stays empty here.
        this.contentLayout.removeAllViews();

        String upgradeType = AppState.AppStateHolder.instance.guestUpgradeType;
        if (!TextUtils.isEmpty(upgradeType)) {
            // Integer.parseInt throws NumberFormatException on non-numeric text, so the stored
            // type must be empty or numeric. "0" shows the bind panel; "1" only sets loginStatus
            // to 1.
            this.loginStatus = Integer.parseInt(upgradeType);
            if (loginStatus == 0) {
                this.resetToBdAccount();
            }
        }

        this.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the guest-forbid check returns true the tap is consumed and the page stays
                // open.
                if (VisitorBindActivity.showIsGuestforbidNote(getContext())) {
                    return;
                }
                host.destroy();
            }
        });

        this.createAccountText.setText(SdkHelper.resolveResourceId(host.activity, "bdp_account_username_register", "string"));
        this.createAccountText.setOnClickListener(new ModeSwitchListener(this));
    }

    @Override
    public boolean onBackPressed() {
        if (VisitorBindActivity.showIsGuestforbidNote(this.getContext())) {
            return true;
        }
        // isBdAccount means the registration panel is showing, so back returns to the bind panel
        // instead of leaving the page.
        if (this.isBdAccount) {
            if (this.createAccountText != null) {
                this.isUsernameMode = true;
                this.createAccountText.setText(SdkHelper.resolveResourceId(this.host.activity, "bdp_account_username_register", "string"));
            }

            closeIcon.setVisibility(View.VISIBLE);

            String upgradeType = AppState.AppStateHolder.instance.guestUpgradeType;
            if (!TextUtils.isEmpty(upgradeType)) {
                this.loginStatus = Integer.parseInt(upgradeType);
                if (loginStatus == 0) {
                    this.resetToBdAccount();
                }
            }
            // Back is consumed even when the upgrade type is not "0", in which case the
            // registration panel stays on screen.
            return true;
        }
        // Returning false lets the page stack handle back normally.
        return false;
    }

    @Override
    public void onShow(boolean isShow, Bundle data) {

    }

    /**
     * Receives the bind panel's login result: 0 shows the success dialog, 80011 and 80012 open the
     * account-exists dialog, and any other code shows the message as a toast.
     */
    public void onUpgradeResult(int code, String message, Object result) {
        final GuestUpgradeSuccessDialog dialog;
        if (code == 0) {
            String autoLogin = host.activity.getString(SdkHelper.resolveResourceId(getContext(), "bdp_account_auto_logining", "string"));
            if (mode == 3) {
                String enterPay = host.activity.getString(SdkHelper.resolveResourceId(getContext(), "bdp_account_enter_pay", "string"));
            }
            dialog = new GuestUpgradeSuccessDialog(host.activity);
            // The back key cannot cancel the dialog, so the page finishes only when the dialog
            // itself is dismissed.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Ends the page with code 0, the login string as message and no data.
                    finishWithResult(0, getContext().getString(SdkHelper.resolveResourceId(getContext(), "bdp_passport_login", "string")), null);
                }
            });
            dialog.show();
            return;
        }

        // 访客升级失败，存在帐号
        if (code == 80011 || code == 80012) {
            guestUpgradeAccountExisted(message);
            return;
        }
        MessageUtil.showToast(this.getContext(), message);
    }

    /**
     * 访客升级，显示存在已经存在帐号的dialog
     *
     * @param message
     */
    private void guestUpgradeAccountExisted(String message) {
        final GuestUpgradeFailedDialog failedDialog = new GuestUpgradeFailedDialog(this.host.activity);
        failedDialog.setCanceledOnTouchOutside(false);
        failedDialog.setContent(message);
        // The change-account and close buttons only dismiss the dialog, leaving the user on the
        // upgrade page.
        failedDialog.setAccountChangeListener(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failedDialog.dismiss();
            }
        });
        failedDialog.setAccountLoginListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failedDialog.dismiss();

                // 取消切换确认
                final Context context = host.activity;
                final ConfirmDialog giveupDialog = new ConfirmDialog(context);
                giveupDialog.setContent(context.getString(SdkHelper.resolveResourceId(context,
                        "bdp_account_giveup_ensure", "string"), ""));
                // Button A hands the switch to SwitchAccountClickListener; button B goes to
                // GiveUpToastListener, which dismisses and shows the give-up toast.
                giveupDialog.setButtonA(context.getString(SdkHelper.resolveResourceId(context,
                        "bdp_account_giveup_ensure_comfirm", "string"), ""),
                        new SwitchAccountClickListener(AccountUpgradePage.this, giveupDialog));
                giveupDialog.setButtonB(context.getString(SdkHelper.resolveResourceId(context,
                        "bdp_account_giveup_ensure_cancle", "string")),
                        new GiveUpToastListener(AccountUpgradePage.this, giveupDialog, context));
                giveupDialog.show();
            }
        });

        failedDialog.setColseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failedDialog.dismiss();
            }
        });
        failedDialog.show();
    }

    /**
     * Puts the bind panel on screen: hides the keyboard, clears isBdAccount, hides the back icon
     * and swaps the content area to bindPanel.rootView.
     */
    public final void resetToBdAccount() {
        host.hideKeyboard();
        isBdAccount = false;

        this.titleText.setText(SdkHelper.resolveResourceId(getContext(), "bdp_account_bind_bd_account", "string"));
        this.topImage.setImageResource(SdkHelper.resolveResourceId(getContext(), "bdp_icon_baidu", "drawable"));
        backIcon.setVisibility(View.INVISIBLE);

        // Clearing first is needed because a view can have only one parent; adding rootView while
        // it is still attached would throw IllegalStateException.
        this.contentLayout.removeAllViews();
        PhoneBindPanel panel = this.bindPanel;
        // initViews runs only when rootView is null, so the existing view tree is reused
        // otherwise.
        if (panel.rootView == null) {
            panel.initViews();
        }
        this.contentLayout.addView(panel.rootView);

        loginStatus = 0;
    }

    public AccountUpgradePage(PageStack stack, int mode) {
        super(stack);
        this.mode = mode;
        // Starting in username mode makes the first tap on the link take ModeSwitchListener's
        // registration branch.
        this.isUsernameMode = true;
    }

    /**
     * Static setter that ModeSwitchListener uses; it returns the value it stored.
     */
    public static boolean setUsernameMode(AccountUpgradePage page, boolean usernameMode) {
        page.isUsernameMode = usernameMode;
        return usernameMode;
    }
}
