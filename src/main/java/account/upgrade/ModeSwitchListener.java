/*
 * Click handler for the upgrade page's link text that toggles isUsernameMode and updates the page
 * to match. Tapping in username mode may swap in the phone registration panel, based on the stored
 * guest register type, and then hides the link. Tapping out of username mode only relabels the
 * link according to that type.
 */
package account.upgrade;

import android.text.TextUtils;
import android.view.View;

import app.common.state.AppState;
import app.res.SdkHelper;

public class ModeSwitchListener implements View.OnClickListener {
    public final AccountUpgradePage page;

    public ModeSwitchListener(AccountUpgradePage page) {
        super();
        this.page = page;
    }

    public void onClick(View v) {
        boolean usernameMode = page.isUsernameMode;
        // Example: with register type "1" and isUsernameMode true, a tap sets it to false, shows
        // the registration panel, makes back visible, hides close and hides the link.
        if (usernameMode) {
            AccountUpgradePage.setUsernameMode(page, !usernameMode);
            String registerType = AppState.AppStateHolder.instance.guestRegisterType;
            if (!TextUtils.isEmpty(registerType)) {
                // Integer.parseInt throws NumberFormatException on non-numeric text; any number
                // other than 1 leaves the current content in place.
                if (Integer.parseInt(registerType) == 1) {
                    page.host.hideKeyboard();
                    // Setting isBdAccount lets onBackPressed bring the bind panel back later.
                    page.isBdAccount = true;
                    page.titleText.setText(SdkHelper.resolveResourceId(page.getContext() , "bdp_account_reg_by_phone_baidu" , "string"));
                    page.topImage.setImageResource(SdkHelper.resolveResourceId(page.getContext() , "bdp_icon_baidu" , "drawable"));
                    page.backIcon.setVisibility(View.VISIBLE);
                    page.closeIcon.setVisibility(View.INVISIBLE);
                    page.contentLayout.removeAllViews();
                    RegPhoneController registerController = page.registerPanel;
                    if (registerController.view == null) {
                        registerController.initView();
                    }
                    page.contentLayout.addView(registerController.view);
                }
            }

            page.createAccountText.setText(SdkHelper.resolveResourceId(page.host.activity, "bdp_account_reg_user_name", "string"));
            // The link is hidden whatever the register type; onBackPressed relabels it but does
            // not make it visible again.
            this.page.createAccountText.setVisibility(View.GONE);
        } else {
            AccountUpgradePage.setUsernameMode(page, !usernameMode);
            String registerType = AppState.AppStateHolder.instance.guestRegisterType;
            if (!TextUtils.isEmpty(registerType)) {
                int num = Integer.parseInt(registerType);
                if (num == 1) {
                    page.createAccountText.setText(SdkHelper.resolveResourceId(page.host.activity, "bdp_account_reg_user_use_bd", "string"));
                } else {
                    // Types other than 1 and 2 leave the label unchanged; an empty type skips
                    // relabeling as well.
                    if (num != 2) {
                        return;
                    }
                    page.createAccountText.setText(SdkHelper.resolveResourceId(page.host.activity, "bdp_account_reg_user_use_dkphone", "string"));

                }
            }
        }
    }
}
