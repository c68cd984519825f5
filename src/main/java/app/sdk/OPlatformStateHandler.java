/*
 * Listens for platform state messages and, on state_code 1004, hands the context and itself to the
 * StateHandler. As a SessionListener, it registers itself in the static
 * FallbackLauncher.closeHandler slot when enabled. Its refresh closes the login ad dialog window.
 */
package app.sdk;

import android.content.Context;

import org.json.JSONObject;

import app.login.dialog.LoginAdDialog;
import sdk.game.core.FallbackLauncher;
import sdk.game.core.PlatformCallback;

public class OPlatformStateHandler extends PlatformCallback implements SessionListener {

    public Context context = null;
    public StateHandler listener;

    public OPlatformStateHandler(Context context, StateHandler listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onMessage(String data) {
        int value = 0;
        try {
            value = new JSONObject(data).getInt("state_code");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Codes other than 1004 are ignored without logging, as is 1004 when the listener is null.
        switch (value) {
            case 1004:
                if (listener != null) {
                    listener.handle(context, this);
                }
                break;
        }
    }

    @Override
    public String getMessage() {
        return "OPlatform";
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            FallbackLauncher.closeHandler = this;
        } else {
            // Disabling clears the shared slot even if another handler registered itself there
            // after this one.
            FallbackLauncher.closeHandler = null;
        }
    }

    @Override
    public void refresh() {
        LoginAdDialog.getLoginAdInstance().closeWindow();
    }
}
