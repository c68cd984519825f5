/*
 * Keeps the process-wide login state: the logged-in LoginUser, two callbacks, and access to the
 * saved passports, which live in AccountManager's PassportStore. The token getters lock this
 * instance, and store() locks the AccountManager while it creates a store if none is set.
 * clearLogin drops both the user here and the cached token in AccountManager, so getToken cannot
 * keep returning the old user's token. The static helpers write the auto-login preference and send
 * the login broadcast.
 */
package account.upgrade;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;

import java.util.List;

import app.account.auth.SdkMarker;
import app.common.state.AccountManager;
import app.common.state.PassportStore;
import app.util.StatisticsHelper;

/**
 * The login session: the logged-in user and its tokens, the saved auto-login entries, and the
 * login broadcast. One instance: InstanceHolder.instance; callers lock on it.
 */
public class LoginSessionManager {

    /**
     * The JVM initializes InstanceHolder only once, so instance is created a single time, on first
     * use of the holder.
     */
    public static class InstanceHolder {
        public static final LoginSessionManager instance = new LoginSessionManager();
    }

    /** Broadcast sent when a login finishes; extras result_code (int) and result_desc. */
    public static final String ACTION_LOGIN = "com.baidu.platformsdk.intent.login";

    /** The logged-in user; null when logged out. */
    public LoginUser loginUser;
    /** Told to start a new login (after a guest upgrade or bind). */
    public ICallback<Void> logoutCallback;
    /** Told the online time (ms) when the server asks to show it (OnlineTimeRequest). */
    public ICallback<Long> signCallback;
    public SdkMarker statsReporter;
    public int accountType;

    public synchronized String getAccessToken() {
        // The access token is held in the user's password field; the result is null while logged
        // out.
        return loginUser == null ? null : loginUser.password;
    }

    public synchronized String getSessionKey() {
        return loginUser == null ? null : loginUser.sessionKey;
    }

    /**
     * The auto-login entry to offer: the most recently saved one, or null.
     */
    public PassportInfo selectAutoLoginEntry(Context context) {
        // Takes the first entry of the store's list; an empty list gives null.
        List<PassportInfo> entries = store().list(context);
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * The saved entry of the token's user, or null.
     */
    public PassportInfo findPassport(Context context, AutoLoginToken token) {
        return store().find(context, token);
    }

    /**
     * Stamps the time the token's sign was last checked by the server.
     */
    public void updateSignTime(Context context, AutoLoginToken token, long time) {
        // When the token has no saved entry, nothing is written.
        PassportInfo info = store().find(context, token);
        if (info != null) {
            info.lastRefresh = time;
            store().update(context, info);
        }
    }

    /**
     * Ends the login of this session (the saved entries stay).
     */
    public void clearLogin(Context context) {
        // The two locks are taken one after the other and never held together, the same way
        // AccountManager.saveLoginUser takes them.
        synchronized (this) {
            loginUser = null;
        }
        AccountManager accounts = AccountManager.ApiEndpoints.instance;
        synchronized (accounts) {
            // This clear is required because AccountManager.getToken returns a non-empty cached
            // value without asking this manager.
            accounts.cachedToken = null;
        }
    }

    /**
     * A request timed out: counted as event "bd_request_timeout_<act>".
     */
    public void reportStat(int act, String url) {
        Log.d("BaiduPlatformSDK", "request timeout act " + act + " url " + url);
        AccountManager accounts = AccountManager.ApiEndpoints.instance;
        // When the store or its context is null, only the debug log line is written. Example: act
        // 56 timing out logs the event bd_request_timeout_56.
        Context context = accounts.passportStore == null ? null : accounts.passportStore.context;
        if (context != null) {
            StatisticsHelper.getInstance(context).logEvent("bd_request_timeout_" + act);
        }
    }

    /**
     * Auto-login on or off (pref "al" in "bdp_pref", read by the login screen).
     */
    public static void setAutoLoginEnabled(Context context, boolean enabled) {
        if (context == null) {
            return;
        }
        // commit() writes synchronously and returns whether it succeeded; that result is ignored.
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit().putBoolean("al", enabled).commit();
    }

    public static void sendLoginSuccessBroadcast(Context context) {
        Intent intent = new Intent(ACTION_LOGIN);
        // setPackage limits delivery to receivers in the app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("result_code", 0);
        // Always sends code 0 with an empty description; this helper sends no failure broadcast.
        intent.putExtra("result_desc", "");
        context.sendBroadcast(intent);
    }

    public PassportStore store() {
        AccountManager accounts = AccountManager.ApiEndpoints.instance;
        synchronized (accounts) {
            if (accounts.passportStore == null) {
                accounts.passportStore = new PassportStore();
            }
            return accounts.passportStore;
        }
    }
}
