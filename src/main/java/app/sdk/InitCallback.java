/*
 * Handles the platform's initialization result for a PlatformInitializer. On code 0 it installs
 * and enables a fresh refresh scheduler on the shared LoginStateManager, then reports success to
 * the initializer's callback with a localized message. After that it initializes and starts
 * AppsFlyer with the dev key from AppState. Any other code goes to the initializer's failure path,
 * which reports -10.
 */
package app.sdk;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.ICallback;

import app.account.auth.AppsFlyerTracker;
import app.common.state.AppState;

public class InitCallback implements ICallback {
    public final PlatformInitializer owner;

    @Override
    public void onCallback(int rc, String json, Object ext) {
        PlatformInitializer initializer;
        if (rc == 0) {
            initializer = this.owner;
            LoginStateManager stateManager = LoginStateManager.InstanceHolder.instance;
            // Each successful initialization replaces any earlier scheduler with a new one.
            stateManager.refresher = new LoginStateManager.RefreshScheduler(stateManager);
            stateManager.refresher.setAllEnabled(true);
            IResponse<Void> response = initializer.initCallback;
            if (response != null) {
                Context appContext = initializer.context;
                String localizedStr = ResourceUtil.getStringRes(appContext, "bd_game_init_success");
                response.onResponse(0, localizedStr, null);
            }

            // AppsFlyer starts only after the game has been told of success, and never on failure.
            final AppsFlyerTracker tracker = AppsFlyerTracker.Holder.instance;
            Context context = this.owner.context;
            String devKey = AppState.AppStateHolder.instance.appsFlyerDevKey;
            AppsFlyerLib.getInstance().init(devKey, tracker.listener, context);
            AppsFlyerLib.getInstance().start(context);

        } else {
            initializer = this.owner;
            initializer.notifyInitFailed();
        }
    }

    public InitCallback(PlatformInitializer initializer) {
        this.owner = initializer;
    }
}
