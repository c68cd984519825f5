package account.upgrade;

import app.res.SdkHelper;

public class LoginHintTask implements Runnable {
    public final AutoLoginController controller;

    public LoginHintTask(AutoLoginController autoLoginController) {
        this.controller = autoLoginController;
    }

    @Override
    public void run() {
        this.controller.finishWithResult(0, this.controller.getContext().getString(SdkHelper.resolveResourceId(this.controller.getContext(), "bdp_passport_login", "string")), null);
    }
}
