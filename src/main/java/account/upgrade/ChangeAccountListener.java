/*
 * Click handler that sets the login type to "0" and switches to the phone login page. Setting
 * cancelled afterwards stops any pending login or animation task.
 */
package account.upgrade;

import android.view.View;

import app.common.state.AppState.AppStateHolder;

public class ChangeAccountListener implements View.OnClickListener {
    public final AutoLoginController controller;

    public ChangeAccountListener(AutoLoginController autoLoginController) {
        this.controller = autoLoginController;
    }

    @Override
    public void onClick(View v) {
        AppStateHolder.instance.loginType = "0";
        this.controller.loginWithSavedAccount();
        this.controller.cancelled = true;
    }
}
