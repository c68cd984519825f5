/*
 * Finishes an auto-login controller as a success. AutoLoginCallback posts it after a delay, once a
 * guest account has been set up.
 */
package account.upgrade;

import app.res.SdkHelper;

public class GuestLoginFinishTask implements Runnable {
    public final AutoLoginController controller;

    public GuestLoginFinishTask(AutoLoginController autoLoginController) {
        this.controller = autoLoginController;
    }

    @Override
    public void run() {
        // The message string is resolved from the controller's context when the task runs, not
        // when it is posted.
        this.controller.finishWithResult(0, this.controller.getContext().getString(SdkHelper.resolveResourceId(this.controller.getContext(), "bdp_passport_login", "string")), null);
    }
}
