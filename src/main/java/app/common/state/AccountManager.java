/*
 * Holds the process-wide account state for platform requests and links it to LoginSessionManager.
 * Login goes through saveLoginUser, which sets the user in both objects and clears the cached
 * token; getToken then refills that cache from the session manager. logout and
 * LoginSessionManager.clearLogin undo this, each under its own lock. Reading the channel or the
 * meta-data falls back to a default instead of failing.
 */
package app.common.state;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;

import account.upgrade.LoginSessionManager;
import account.upgrade.PassportInfo;

/**
 * The SDK's account and session state for talking to the platform server: app id and key from
 * init, the handshake's session, the saved auto-login entries (passportStore) and the login
 * session (sessionManager). One instance: ApiEndpoints.instance.
 */
public class AccountManager {

    public static class ApiEndpoints {
        public static final AccountManager instance = new AccountManager();
    }

    /** App id given at init (as text); empty until init. */
    public String appId;
    public String appKey;
    public String channelId;
    public String packageName;
    public int uidPreferType;
    public int platformType;
    /** The handshake's session; null when there is none (isEnabled()). */
    public SessionInfo sessionInfo;
    public RsaKeyHolder rsaHolder;
    /**
     * Created with the object, so LoginSessionManager.store() creates a new one only after this
     * field has been set to null.
     */
    public PassportStore passportStore = new PassportStore();
    public LoginSessionManager sessionManager;
    /** Access token read by getToken, cached until the login user changes. */
    public String cachedToken;
    /** The user last handed to saveLoginUser. */
    public LoginUser user;

    /**
     * True while requests need the session set up first: no handshake has succeeded yet (or it
     * was dropped).
     */
    public synchronized boolean isEnabled() {
        // True whenever sessionInfo is null, which is also the state logout leaves.
        return sessionInfo == null;
    }

    /**
     * Links to the single LoginSessionManager on first call; every call returns that same
     * instance.
     */
    public LoginSessionManager getSessionManager() {
        synchronized (this) {
            if (sessionManager == null) {
                sessionManager = LoginSessionManager.InstanceHolder.instance;
            }
            return sessionManager;
        }
    }

    /**
     * Makes user the logged-in user of the session.
     */
    public void saveLoginUser(Context context, LoginUser user) {
        LoginSessionManager manager = getSessionManager();
        // The manager's lock is released before this object's lock is taken, so the two are never
        // held together.
        synchronized (manager) {
            manager.loginUser = user;
        }
        synchronized (this) {
            this.user = user;
            // Clearing the cache makes the next getToken read the new user's token.
            cachedToken = null;
        }
        passportStore.attach(context);
    }

    /**
     * Saves the user's auto-login entry (it becomes the one offered next time) and turns
     * auto-login on. Users without an auto-login token are skipped.
     */
    public void saveAutoLogin(Context context, LoginUser user) {
        if (user == null || user.autoLoginToken == null) {
            return;
        }
        PassportInfo passport = new PassportInfo();
        // The phone is used as the account, falling back to accountName when the phone is null or
        // empty. Example: phone "" and accountName "abc" store "abc".
        passport.account = !TextUtils.isEmpty(user.phone) ? user.phone : user.accountName;
        passport.token = user.autoLoginToken;
        passport.timestamp = ServerClock.currentTime();
        passport.authCode = user.nickName;
        // Guest users are saved too, but marked as not remembered.
        passport.isRemembered = !user.guest;
        passport.displayName = user.bduss;
        passportStore.put(context, passport);
        // Auto-login is turned on only after the entry is stored, so a user without a token leaves
        // the setting as it was.
        LoginSessionManager.setAutoLoginEnabled(context, true);
    }

    /**
     * Access token of the logged-in user, or null.
     */
    public String getToken() {
        synchronized (this) {
            // An empty cached value counts as missing, so while the token is null every call asks
            // the session manager again.
            if (!TextUtils.isEmpty(cachedToken)) {
                return cachedToken;
            }
        }
        // Called outside this object's lock, so the session manager's lock is never taken while
        // this one is held.
        String token = getSessionManager().getAccessToken();
        synchronized (this) {
            cachedToken = token;
        }
        return token;
    }

    /**
     * Channel id given at init, else the one of the APK (ChannelManager), else "90001".
     */
    public String getChannelId(Context context) {
        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        }
        ChannelManager manager = new ChannelManager();
        manager.loadChannel(context);
        // Example: with no channel given at init and an empty APK channel, the result is "90001".
        return TextUtils.isEmpty(manager.channel) ? "90001" : manager.channel;
    }

    /**
     * The application's meta-data value under name, as text; null when absent.
     */
    public String getMetaValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing metaData bundle and a missing key both give null.
            if (meta == null || !meta.containsKey(name)) {
                return null;
            }
            Object value = meta.get(name);
            // Non-string values are turned into text; for example, an integer 123 becomes "123".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            // Any failure, such as a package lookup error, is logged and gives null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Forced logout (server code 1003): drops the session and the login.
     */
    public void logout(Context context) {
        // The session and user are cleared under this lock first. clearLogin then takes the
        // manager's lock and this lock again, one at a time.
        synchronized (this) {
            sessionInfo = null;
            cachedToken = null;
            user = null;
        }
        getSessionManager().clearLogin(context);
    }
}
