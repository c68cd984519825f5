/*
 * Static entry point that a game calls. Each call chooses between a bound central SDK app, reached
 * over the IService binder, and the SDK's own login, pay and session code. Call order matters:
 * initApplication from Application.onCreate, then init from the first activity, which also starts
 * the asynchronous bind that sets mIService. After that, onResume and onPause come from every game
 * activity, so frontActivity tracks the activity in front and the float window follows it. The
 * float window lives in GameSdk.windowManager; showFloatWindow builds or moves it, onPause hides
 * it and destroy releases it.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.aidl.BDPlatformUserAidl;
import com.baidu.platformsdk.aidl.GameSetting;
import com.baidu.platformsdk.update.UpdateChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.account.auth.PlatformManager;
import app.account.auth.SdkEntry;
import app.account.sdk.pay.callback.PaymentCallback;
import app.common.state.ChannelManager;
import app.floatwindow.FloatWindowManager;
import app.net.request.TaskLauncher;
import app.pay.google.GooglePayManager;
import app.platform.aidl.IService;
import app.report.tags.PerfTag;
import app.report.tags.TagManager;
import app.res.SdkHelper;
import app.sdk.CallBackActivity;
import app.sdk.LoginStateManager;
import app.sdk.OnlineTimeNotice;
import app.sdk.OPlatformRetryHandler;
import app.sdk.SdkConstants;
import app.util.PrefsHelper;
import account.upgrade.LoginSessionManager;
import platform.util.CrashReporter;
import sdk.game.core.ExitCallback;
import sdk.game.core.FallbackLauncher;
import sdk.game.core.GameSdk;

/**
 * The SDK as the game calls it. Each call hands on to the part of the SDK that does the work.
 */
public class BDGameSDK {

    /** Tag id of a role report (updateGameCharacter) in the tag upload. */
    public static final int ROLE_TAG_ID = 60;

    /** The device's OAID, set by the host app once the ID provider answers. */
    public static String oaid;

    /**
     * Link to the central SDK app, when one is bound; login, change account, pay and the float
     * pages then go through it (CallBackActivity).
     */
    public static IService mIService;

    /** The central SDK app's package and the action of its service. */
    public static final String CENTRAL_PACKAGE = "com.baidu.platformsdk.wxpay";
    public static final String CENTRAL_SERVICE = "com.baidu.platformsdk.aidl.IService";

    /** The game's activity while it is in front (between onResume and onPause). */
    private static Activity frontActivity;

    /** The game's login callback, kept for account changes started from the float window. */
    private static IResponse<Void> loginCallback;

    /**
     * From Application.onCreate: installs the crash reporter in front of the existing handler.
     */
    public static void initApplication(Application application) {
        // Storing the application lets init skip its own fallback, and gives the login state a
        // context before any activity exists.
        GameSdk.getInstance().app = application;
        LoginStateManager.InstanceHolder.instance.context = application;
        CrashReporter reporter = CrashReporter.INSTANCE;
        reporter.context = application;
        // The identity check keeps a repeated call from recording the reporter as its own previous
        // handler, which would make it call itself.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != reporter) {
            reporter.defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(reporter);
        }
    }

    /**
     * Starts the SDK (SdkHelper.initSdk); the callback gets 0 or -10.
     */
    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> callback) {
        GameSdk gameSdk = GameSdk.getInstance();
        gameSdk.activity = activity;
        // Fills in the application only when initApplication was not called.
        if (gameSdk.app == null) {
            gameSdk.app = activity.getApplication();
        }
        LoginStateManager.InstanceHolder.instance.context = activity.getApplicationContext();
        // The mode enum is kept as its ordinal number.
        SdkConstants.mode = setting.getMode().ordinal();
        LoginSessionManager.InstanceHolder.instance.signCallback = new OnlineTimeNotice(activity.getApplicationContext());
        // The bind is asynchronous, so mIService is still null during initSdk, and all calls take
        // the SDK's own paths until onServiceConnected finishes.
        bindCentralApp(activity, setting);
        SdkHelper.initSdk(activity, setting, callback);
    }

    /**
     * Binds the central SDK app's service when that app is installed and tells it the game
     * (initGame); from then on mIService is set. Without the app nothing is bound.
     */
    private static void bindCentralApp(Context context, BDGameSDKSetting setting) {
        Intent intent = new Intent(CENTRAL_SERVICE).setPackage(CENTRAL_PACKAGE);
        // Returns when a service is already bound or no installed app answers the action in that
        // package, so a repeated init does not bind twice.
        if (mIService != null || context.getPackageManager().resolveService(intent, 0) == null) {
            return;
        }
        // The game's settings are copied up front into a final GameSetting for the connection
        // callback; a null domain or orientation is sent as ordinal 0.
        final GameSetting game = new GameSetting();
        game.appId = setting.getAppID();
        game.appKey = setting.getAppKey();
        game.mode = setting.getMode().ordinal();
        game.domain = setting.getDomain() == null ? 0 : setting.getDomain().ordinal();
        game.orientation = setting.getOrientation() == null ? 0 : setting.getOrientation().ordinal();
        game.enableAds = setting.isEnableAds();
        // Bound through the application context so the connection is not tied to the game activity
        // that called init.
        context.getApplicationContext().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder == null) {
                    return;
                }
                IService service = new IService.Stub.Proxy(binder);
                try {
                    // mIService is published only after initGame succeeds; if that throws, it
                    // stays null and the SDK keeps its own paths.
                    service.initGame(game, null);
                    mIService = service;
                } catch (RemoteException e) {
                    Log.w("BDGameSDK", "central app initGame failed", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Losing the service sends later calls back to the SDK's own code.
                mIService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** The user signed in to the central SDK app (mIService set), or null. */
    private static BDPlatformUserAidl centralUser() {
        // Callers check mIService first; a RemoteException gives null, which they treat as no
        // user.
        try {
            return mIService.getUserInfo();
        } catch (RemoteException e) {
            Log.w("BDGameSDK", "central app getUserInfo failed", e);
            return null;
        }
    }

    /**
     * The game's activity came to the front: it hosts the SDK pages and, once logged in, the float
     * window. Its first time after init asks for an update (UpdateChecker).
     */
    public static void onResume(Activity activity) {
        GameSdk gameSdk = GameSdk.getInstance();
        // frontActivity must be set before showFloatWindow, which reads it.
        gameSdk.activity = activity;
        frontActivity = activity;
        showFloatWindow();
        UpdateChecker.checkOnce(activity);
    }

    /**
     * The game's activity left the front: the float window hides (its float data stays for the
     * SDK pages opened over the game); destroy() takes it down.
     */
    public static void onPause(Activity activity) {
        // Cleared only when the pausing activity is still the front one: if B resumes before A
        // pauses, A's pause leaves B in front.
        if (frontActivity == activity) {
            frontActivity = null;
        }
        // Pending tasks and animations stop so that nothing redraws the hidden window.
        FloatWindowManager window = GameSdk.getInstance().windowManager;
        if (window != null && window.rootLayout != null) {
            window.removeScheduledTasks();
            window.cancelAnimations();
            window.rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the float window over the game while the game is in front, logged in and the float
     * data is there (FloatWindowFetcher), or shows and refreshes the one already there. Called
     * when the game comes back and when float data arrives (ShowFloatWindowTask). True when the window
     * is over the game.
     */
    public static boolean showFloatWindow() {
        GameSdk gameSdk = GameSdk.getInstance();
        Activity activity = frontActivity;
        // With no activity in front nothing is shown, and any existing window stays hidden.
        if (activity == null) {
            return false;
        }
        FloatWindowManager window = gameSdk.windowManager;
        if (window != null && window.context != activity) {
            // A new game activity: the window's views went with the old one; its listeners go
            // now, its float data stays.
            window.removeScheduledTasks();
            window.cancelAnimations();
            try {
                // Unregistering can throw when the receiver is not registered; that is logged and
                // the teardown goes on.
                window.context.unregisterReceiver(window.receiver);
            } catch (RuntimeException e) {
                Log.w("BDGameSDK", "float window receiver", e);
            }
            if (window.shakeDetector != null) {
                window.shakeDetector.sensorManager.unregisterListener(window.shakeDetector);
            }
            // Dropping the manager makes the code below build a fresh one on the current activity.
            gameSdk.windowManager = null;
            window = null;
        }
        if (window == null) {
            // A new window needs a logged-in user and FloatWindowManager.sFloatInfo; isLogined
            // asks the central app when one is bound.
            if (!isLogined() || FloatWindowManager.sFloatInfo == null) {
                return false;
            }
            gameSdk.windowManager = new FloatWindowManager(activity);
        } else {
            // The same activity keeps its window, which is made visible again after onPause and
            // refreshed.
            if (window.rootLayout != null) {
                window.rootLayout.setVisibility(View.VISIBLE);
            }
            window.refresh();
        }
        return true;
    }

    /**
     * Logs in. The callback gets 0 once logged in and the float window data is loaded, -20 when
     * the player backs out, -21 when the float window data fails, or the login flow's own code.
     * A relogin asked for by the float window reports to the same callback.
     */
    public static void login(IResponse<Void> callback) {
        Context context = hostContext();
        // Each login replaces the restart handler, so it reports to the newest callback.
        FallbackLauncher.restartHandler = new OPlatformRetryHandler(context, callback);
        if (mIService != null) {
            // The central path stores the wrapped callback, so changeAccount reports through the
            // same wrapper; the local path stores the game's callback as is.
            loginCallback = SdkConstants.loginResult(context, callback);
            CallBackActivity.login(context, null, loginCallback);
        } else {
            loginCallback = callback;
            SdkConstants.dispatchState(context, SdkConstants.STATE_LOGIN, callback);
        }
    }

    /** Account change through the central SDK app; reports to the game's login callback. */
    public static void changeAccount() {
        // loginCallback stays null until login has run once.
        CallBackActivity.changeAccount(hostContext(), null, loginCallback);
    }

    /** Logs out at the server and clears the session; with the central SDK app, there. */
    public static void logout() {
        if (mIService != null) {
            try {
                mIService.logout();
            } catch (RemoteException e) {
                Log.w("BDGameSDK", "central app logout failed", e);
            }
            // With the central app bound, the SDK's own logout is never run, even when the remote
            // call fails.
            return;
        }
        TaskLauncher.logout(hostContext());
    }

    public static boolean isLogined() {
        // Login state is decided by whether a user object can be built, with no activity passed.
        return getLoginUser(null) != null;
    }

    /** The logged-in user (of the central SDK app when bound), or null. */
    public static BDPlatformUser getLoginUser(Activity activity) {
        // A fresh BDPlatformUser is built on each call from the central user's fields; userType is
        // an ordinal, so 1 picks the second UserType constant.
        if (mIService != null) {
            BDPlatformUserAidl central = centralUser();
            if (central == null) {
                return null;
            }
            BDPlatformUser user = new BDPlatformUser();
            user.setUid(central.uid);
            user.setDisplayName(central.displayName);
            user.setUserType(BDPlatformUser.UserType.values()[central.userType]);
            user.setGuest(central.guest);
            return user;
        }
        // activity may be null here, as isLogined and getLoginUid pass it.
        return PlatformManager.InstanceHolder.INSTANCE.getCurrentUser(activity);
    }

    public static String getLoginUid() {
        BDPlatformUser user = getLoginUser(null);
        return user == null ? null : user.getUid();
    }

    public static String getLoginAccessToken() {
        if (mIService != null) {
            BDPlatformUserAidl central = centralUser();
            return central == null ? null : central.accessToken;
        }
        return LoginSessionManager.InstanceHolder.instance.getAccessToken();
    }

    /**
     * Opens a float page in the central SDK app (mIService set).
     */
    public static void showFloatView(Activity activity, int downOnOff, String url, String buildH5) {
        CallBackActivity.showFloatView(activity, downOnOff, url, buildH5, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // The float page's result is only logged, never reported to the game.
                Log.i("BDGameSDK", "showFloatView result " + resultCode + " " + resultDesc);
            }
        });
    }

    /**
     * Pays an order. The callback gets 0 when paid, -30 when canceled, -31 when failed.
     */
    public static void pay(Activity activity, final PayOrderInfo order, String payEntryUrl,
            IResponse<PayOrderInfo> callback) {
        // Both paths report through one PaymentCallback that wraps the game's callback.
        final PaymentCallback result = new PaymentCallback(callback);
        if (mIService != null) {
            CallBackActivity.pay(activity, order, new IResponse<Void>() {
                @Override
                public void onResponse(int resultCode, String resultDesc, Void extraData) {
                    // The central app returns no order, so the order passed in is handed back as
                    // the extra data.
                    result.onCallback(resultCode, resultDesc, order);
                }
            });
            return;
        }
        SdkEntry.Holder.instance.startPay(activity, order, payEntryUrl, result);
    }

    /**
     * Readies Google Play billing on the game's activity and hands on purchases still owned from
     * before (GooglePayManager.connect).
     */
    public static void initGooglePay(Activity activity) {
        GooglePayManager manager = GooglePayManager.instance;
        // A repeat call for the same activity, with a client already built, does nothing.
        if (manager.billingClient != null && manager.activityRef != null && manager.activityRef.get() == activity) {
            return;
        }
        // The activity is held weakly so that the manager does not keep a finished activity alive.
        manager.activityRef = new WeakReference<Activity>(activity);
        manager.billingClient = BillingClient.newBuilder(activity).setListener(manager.purchasesListener)
                .enablePendingPurchases().build();
        // connectionState is reset to 0 for the new client before connect runs.
        manager.connectionState.set(0);
        manager.connect(null);
    }

    /**
     * True when the logged-in user has a bound phone (PlatformManager.isLoggedIn reads the
     * session user's HasPhoneNum flag).
     */
    public static boolean hasBindPhoneNum(Context context) {
        return PlatformManager.InstanceHolder.INSTANCE.isLoggedIn(context);
    }

    /**
     * Opens the bind-phone pages for a logged-in, non-guest user without a phone
     * (SdkEntry.checkBindPhone); the callback gets their result.
     */
    public static void bindPhoneNum(Context context, final IResponse<Void> callback) {
        SdkEntry.Holder.instance.checkBindPhone(context, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extraData) {
                // Adapts the internal ICallback to the game's IResponse; the extra data is always
                // null.
                callback.onResponse(resultCode, resultDesc, null);
            }
        });
    }

    /**
     * The callback gets 0 and "<invalid passport text>:<source>" when the platform drops the
     * session.
     */
    public static void setSessionInvalidListener(IResponse<Void> callback) {
        LoginStateManager.InstanceHolder.instance.invalidPassportListener =
                new LoginStateManager.InvalidPassportListener(callback);
    }

    /**
     * Asks the server for the logged-in user's real-name state (SdkEntry.queryRealNameAuthState).
     */
    public static void queryLoginUserAuthenticateState(Context context, final IResponse<Integer> callback) {
        boolean asked = SdkEntry.Holder.instance.queryRealNameAuthState(context, new ICallback<Integer>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Integer state) {
                callback.onResponse(resultCode, resultDesc, state);
            }
        });
        // When no query was sent, the callback gets -1 both as code and as state, with the text
        // "not logged in".
        if (!asked) {
            // No login of the SDK's own (e.g. signed in through the central SDK app): state unknown.
            callback.onResponse(-1, "not logged in", -1);
        }
    }

    /**
     * Reports the player's role: to the central SDK app when bound, otherwise as a tag in the tag
     * upload.
     */
    public static void updateGameCharacter(Activity activity, String roleName, String roleId, String zoneName,
            String zoneId, String roleLevel, String vipLevel, boolean isCreateRole) {
        JSONObject role = new JSONObject();
        try {
            role.put("RoleName", roleName);
            role.put("RoleId", roleId);
            role.put("ZoneName", zoneName);
            role.put("ZoneId", zoneId);
            role.put("RoleLevel", roleLevel);
            role.put("VipLevel", vipLevel);
            // The flag is sent as 1 or 0 rather than as a boolean.
            role.put("IsCreateRole", isCreateRole ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed remote report falls through to the tag upload, so the role is still recorded.
        if (mIService != null) {
            try {
                mIService.reportEvent("updateGameCharacter", role.toString());
                return;
            } catch (RemoteException e) {
                Log.w("BDGameSDK", "reportEvent failed", e);
            }
        }
        // Locally, the role JSON goes into a tag with id ROLE_TAG_ID, which is queued for the tag
        // upload.
        PerfTag tag = new PerfTag(ROLE_TAG_ID);
        tag.extendJson = role;
        TagManager.enqueue(activity, tag);
    }

    /**
     * Shows the exit dialog; its exit button calls the listener.
     */
    public static void gameExit(Activity activity, OnGameExitListener listener) {
        SdkHelper.showExitDialog(activity, new ExitCallback(listener));
    }

    /** Takes down the float window and stops watching the session. */
    public static void destroy() {
        // Releases the SDK state first, then turns off every scheduled session refresh; the
        // refresher is null when none was started.
        GameSdk.getInstance().release();
        LoginStateManager.RefreshScheduler refresher = LoginStateManager.InstanceHolder.instance.refresher;
        if (refresher != null) {
            refresher.setAllEnabled(false);
        }
    }

    public static void logAfEvent(Context context, String eventName, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
    }

    /** The channel id from the package (ChannelManager). */
    public static String getChannel(Activity activity) {
        // A new ChannelManager reads the channel on each call; nothing is cached.
        ChannelManager channelManager = new ChannelManager();
        channelManager.loadChannel(activity);
        return channelManager.channel;
    }

    /**
     * True when the game turned ads on at init and the mobile-ads library is in the app.
     */
    public static boolean isSupportMobAd() {
        Activity activity = GameSdk.getInstance().activity;
        // Needs an activity from init or onResume, and the enableAds preference, which defaults to
        // false when absent.
        if (activity == null || !PrefsHelper.getInstance(activity).prefs.getBoolean("enableAds", false)) {
            return false;
        }
        try {
            // Loading the class by name detects the ads library without linking against it.
            Class.forName("com.baidu.mobads.AdView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The game's activity, or the application context the SDK was started with. */
    private static Context hostContext() {
        // The activity comes first, with the platform's stored context as the fallback; with
        // neither, the call fails before any SDK work.
        Context context = GameSdk.getInstance().activity;
        if (context == null) {
            context = PlatformManager.InstanceHolder.INSTANCE.context;
        }
        if (context == null) {
            throw new IllegalStateException("BDGameSDK.init must be called first");
        }
        return context;
    }
}
