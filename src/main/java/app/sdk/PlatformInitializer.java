/*
 * Initializes the Baidu platform layer when a JSON message reports init_state 1. Any other state,
 * or a message that cannot be parsed, makes notifyInitFailed report -10. On success it fills a
 * BDPlatformSetting from the game's settings and copies its values into the shared
 * PlatformManager, AccountManager and AppConfig. It then restarts TagManager on the main thread,
 * sets up StatService statistics, logs a start event and launches a ConfigRetryTask. The
 * InitCallback built here, stored as PlatformManager.loginCallback, holds the path that reports
 * success or failure to initCallback.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.LoginActivity;

import java.util.List;

import org.json.JSONObject;

import app.account.auth.ConfigRetryTask;
import app.account.auth.PlatformManager;
import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.common.state.ChannelManager;
import app.common.state.PassportStore;
import app.util.StatisticsHelper;
import app.net.request.RetryTaskRunner;
import app.report.tags.RestartTask;
import app.report.tags.TagManager;
import app.util.GameEnv;
import account.upgrade.LoginSessionManager;
import sdk.game.core.PlatformCallback;

public class PlatformInitializer extends PlatformCallback {

    public BDGameSDKSetting sdkSetting;
    /**
     * Receives -10 with a localized failure text from notifyInitFailed, or success through
     * InitCallback; it may be null.
     */
    public IResponse<Void> initCallback;
    /**
     * Must be an Activity, because a successful onMessage casts it at the end.
     */
    public Context context;

    public PlatformInitializer(final Context baseContext, final BDGameSDKSetting setting, final IResponse<Void> cb) {
        this.sdkSetting = setting;
        this.initCallback = cb;
        this.context = baseContext;
    }

    @Override
    public void onMessage(final String message) {
        int code;
        try {
            JSONObject json = new JSONObject(message);
            // A missing or non-integer init_state lands in the catch and is reported as an init
            // failure.
            code = json.getInt("init_state");
        } catch (Exception e) {
            notifyInitFailed();
            return;
        }
        if (code == 1) {
            final Context appContext = this.context;
            final InitCallback platformCallback = new InitCallback(this);
            int mode = SdkConstants.mode;
            StringBuilder sb = new StringBuilder();
            sb.append("Version: ").append("1.0.1");
            Log.i("OPlatform", sb.toString());
            BDPlatformSetting settings = new BDPlatformSetting();
            settings.appId = sdkSetting.getAppID();
            settings.appKey = sdkSetting.getAppKey();
            settings.channelId = GameEnv.getChannelId();

            BDGameSDKSetting.Domain domain = sdkSetting.getDomain();
            // Only the DEBUG domain maps to the debug platform domain; any other value, including
            // null, selects online.
            if (BDGameSDKSetting.Domain.DEBUG.equals(domain)) {
                settings.domain = BDPlatformSetting.Domain.DOMAIN_DEBUG;
            } else {
                settings.domain = BDPlatformSetting.Domain.DOMAIN_ONLINE;
            }
            // Portrait becomes orientation 1; landscape or any other value becomes 0.
            if (BDGameSDKSetting.Orientation.PORTRAIT.equals(sdkSetting.getOrientation())) {
                settings.setOrientation(1);
            } else {
                settings.setOrientation(0);
            }
            PlatformManager platformManager = PlatformManager.InstanceHolder.INSTANCE;

            Log.d("GameService", "Uidprefertype =" + settings.uidPreferType);
            platformManager.context = appContext;
            // Registers the context and the InitCallback made above on the shared PlatformManager.
            platformManager.loginCallback = platformCallback;
            PlatformManager.checkPermission(appContext, "android.permission.ACCESS_WIFI_STATE");
            PlatformManager.checkPermission(appContext, "android.permission.ACCESS_NETWORK_STATE");
            PlatformManager.checkPermission(appContext, "android.permission.READ_PHONE_STATE");
            PlatformManager.checkPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE");
            PlatformManager.checkPermission(appContext, "android.permission.INTERNET");
            PlatformManager.checkPermission(appContext, "android.permission.GET_TASKS");
            PlatformManager.checkPermission(appContext, "android.permission.CHANGE_NETWORK_STATE");
            PlatformManager.checkPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION");
            PlatformManager.checkPermission(appContext, "android.permission.SYSTEM_ALERT_WINDOW");


            AccountManager account = AccountManager.ApiEndpoints.instance;
            long appID = settings.appId;
            String appKey = settings.appKey;
            LoginSessionManager loginSessionManager = LoginSessionManager.InstanceHolder.instance;

            // The app id and key are copied before the key is validated, so an empty key still
            // leaves both set when the exception below is thrown.
            account.appId = String.valueOf(appID);
            account.appKey = appKey;
            if (TextUtils.isEmpty(appKey)) {
                // This exception escapes onMessage without calling notifyInitFailed, so
                // initCallback hears nothing.
                throw new IllegalArgumentException("BaiduPlatformSDK: invalid AppKey");
            }
            account.passportStore = new PassportStore();
            account.sessionManager = loginSessionManager;
            // The previous login is cleared before the account store is attached to the new context.
            loginSessionManager.clearLogin(appContext);

            account.passportStore.attach(appContext);

            String appName;
            // The token is cleared while holding the account's lock. appName starts as null here
            // and stays null unless the label lookup further down succeeds.
            synchronized (account) {
                appName = null;
                account.cachedToken = null;
            }

            account = AccountManager.ApiEndpoints.instance;
            account.channelId = settings.channelId;
            account.packageName = appContext.getPackageName();
            AccountManager.ApiEndpoints.instance.uidPreferType = settings.uidPreferType;

            // From here on, the debug or online choice is read from AppConfig.environment rather
            // than from settings.
            AppConfig.environment = settings.domain;

            StringBuilder urlBuf = new StringBuilder();
            urlBuf.append("The status is: ").append(AppConfig.environment == BDPlatformSetting.Domain.DOMAIN_DEBUG ? "debug" : "online");
            Log.d("BaiduPlatformSDK", urlBuf.toString());

            // The union and cash endpoints get fixed defaults, which the meta-data value below may
            // override.
            AppConfig.extraConfig = settings.extraConfig;
            AppConfig.unionUrl = "https://api.example/union/game/call";
            AppConfig.cashUrl = "https://api.example/cash/game/call";
            // A setting (meta-data BDP_SERVER_URL) may point the SDK at another server: this machine.
            String server = account.getMetaValue(appContext, "BDP_SERVER_URL");
            if (!TextUtils.isEmpty(server)) {
                AppConfig.defaultUrl = AppConfig.unionUrl = AppConfig.cashUrl = server;
            }

            BDPlatformSetting.Domain currentDomain = AppConfig.environment;
            String.valueOf(settings.appId);

            LoginActivity.ressetAliveFlag();
            List<Long> list = TagManager.retryDelays;
            TagManager manager = TagManager.InstanceHolder.instance;

            // Runs TagManager.restart on the main thread. From another thread a RestartTask is
            // posted to the manager's handler; on the main thread it runs at once.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Handler handler = manager.handler;
                Runnable task = new RestartTask(manager);
                handler.post(task);
            } else {
                manager.restart();
            }

            Log.d("BaiduPlatformSDK", new StringBuilder().append("Version: ").append("1.0.1").toString());
            PlatformManager.appContext = appContext;

            StringBuffer stringBuff = new StringBuffer().append("1.0.1");
            StatisticsHelper statisticsHelper = StatisticsHelper.getInstance(appContext);
            ChannelManager channelManager = new ChannelManager();
            channelManager.loadChannel(appContext);
            String channelId = channelManager.channel;
            // When ChannelManager loads no channel, statistics use channel "90001".
            if (TextUtils.isEmpty(channelId)) {
                channelId = "90001";
            }
            String defaultKey = AppConfig.appKey;
            String versionStr = stringBuff.toString();
            StatService.start(statisticsHelper.context);
            String mtj = account.getMetaValue(statisticsHelper.context, "mtj");
            // A non-empty mtj meta-data value overrides AppConfig.appKey as the StatService key,
            // but StatisticsHelper.appKey still keeps the AppConfig value.
            StatService.setAppKey(TextUtils.isEmpty(mtj) ? defaultKey : mtj);
            StatService.setAppVersionName(statisticsHelper.context, versionStr);
            StatService.setAppChannel(statisticsHelper.context, channelId, true);
            StatisticsHelper.appKey = defaultKey;
            StatisticsHelper.channelId = channelId;
            Context statContext = statisticsHelper.context;
            synchronized (StatisticsHelper.class) {
                try {
                    int labelRes = statContext.getPackageManager().getPackageInfo(statContext.getPackageName(), 0).applicationInfo.labelRes;
                    appName = statContext.getResources().getString(labelRes);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            StatisticsHelper.appName = appName;
            String abcStr = "appkey = " + defaultKey + "; channel = " + channelId;
            StatisticsHelper.getInstance(appContext).logEvent("bd_game_start");
            // The main-looper handler is in place before the ConfigRetryTask is launched.
            platformManager.handler = new Handler(Looper.getMainLooper());
            (new RetryTaskRunner(platformManager.context, new ConfigRetryTask(platformManager, platformManager.context))).execute();

            EmptyStatsReporter reporter = new EmptyStatsReporter();

            loginSessionManager = LoginSessionManager.InstanceHolder.instance;
            synchronized (loginSessionManager) {
                loginSessionManager.statsReporter = reporter;
            }

            // A context that is not an Activity makes this cast throw ClassCastException, after
            // all the setup above has already run.
            final Activity activity = (Activity) this.context;
        } else {
            notifyInitFailed();
        }
    }

    /**
     * Reports -10 with the localized init failure text, and does nothing when no callback was
     * given. InitCallback also calls it for non-zero platform codes.
     */
    public final void notifyInitFailed() {
        if (this.initCallback != null) {
            String errMsg = ResourceUtil.getStringRes(this.context, "bd_game_init_fail");
            this.initCallback.onResponse(-10, errMsg, null);
        }
    }
}
