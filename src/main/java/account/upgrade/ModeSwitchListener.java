package account.upgrade;

import android.text.TextUtils;
import android.view.View;

import app.common.state.AppState;
import app.res.SdkHelper;

/**
 * Handles taps on createAccountText. Every tap flips isUsernameMode before acting on its old
 * value.
 */
public class ModeSwitchListener implements View.OnClickListener {
    public final AccountUpgradePage page;

    public ModeSwitchListener(AccountUpgradePage page) {
        super();
        this.page = page;
    }

    public void onClick(View v) {
        AccountUpgradePage controller;
        AccountUpgradePage controller2;
        boolean usernameMode = page.isUsernameMode;
        // In username mode, guestRegisterType 1 swaps in the register panel. It sets isBdAccount
        // so back returns to the bind panel, and hides the close icon so back is the only exit.
        // Other values leave the content unchanged.
        if (usernameMode) {
            AccountUpgradePage.setUsernameMode(page, !usernameMode);
            String str = AppState.AppStateHolder.instance.guestRegisterType;
            if (!TextUtils.isEmpty(str)) {
                if (Integer.parseInt(str) == 1) {
                    controller2 = this.page;
                    controller2.host.hideKeyboard();
                    controller2.isBdAccount = true;
                    controller2.titleText.setText(SdkHelper.resolveResourceId(controller2.getContext() , "bdp_account_reg_by_phone_baidu" , "string"));
                    controller2.topImage.setImageResource(SdkHelper.resolveResourceId(controller2.getContext() , "bdp_icon_baidu" , "drawable"));
                    controller2.backIcon.setVisibility(View.VISIBLE);
                    controller2.closeIcon.setVisibility(View.INVISIBLE);
                    controller2.contentLayout.removeAllViews();
                    RegPhoneController registerController = controller2.accountController;
                    if (registerController.view == null) {
                        registerController.initView();
                    }
                    controller2.contentLayout.addView(registerController.view);
                }
            }

            controller = this.page;
            controller.createAccountText.setText(SdkHelper.resolveResourceId(controller.host.activity, "bdp_account_reg_user_name", "string"));
            // The link is hidden after its text is replaced.
            this.page.createAccountText.setVisibility(View.GONE);
        } else {
            AccountUpgradePage.setUsernameMode(page, !usernameMode);
            String str = AppState.AppStateHolder.instance.guestRegisterType;
            if (!TextUtils.isEmpty(str)) {
                int num = Integer.parseInt(str);
                if (num == 1) {
                    controller2 = this.page;
                    controller2.createAccountText.setText(SdkHelper.resolveResourceId(controller2.host.activity, "bdp_account_reg_user_use_bd", "string"));
                } else {
                    // Values other than 1 and 2 leave the label unchanged, although the flag has
                    // already flipped.
                    if (num != 2) {
                        return;
                    }
                    controller2 = this.page;
                    controller2.createAccountText.setText(SdkHelper.resolveResourceId(controller2.host.activity, "bdp_account_reg_user_use_dkphone", "string"));

                }
            }
        }
    }
}
