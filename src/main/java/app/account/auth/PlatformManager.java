/*
 * Single shared instance, reached through InstanceHolder, that answers session questions from
 * LoginSessionManager. isLoggedIn and getCurrentUser both read loginUser while holding the session
 * manager's lock. checkPermission only logs a denied permission and returns nothing.
 */
package app.account.auth;

import account.upgrade.LoginSessionManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginUser;

public final class PlatformManager {
    public Handler handler;
    public static Context appContext;
    public ICallback<Void> loginCallback;
    public Context context;

    public static void checkPermission(Context context, String permission) {

        // checkCallingOrSelfPermission passes if either the calling process or this app holds the
        // permission. A denial is only logged under the BaiduPlatformSDK tag.
        final int permissionCode = context.checkCallingOrSelfPermission(permission);
        if (permissionCode != PackageManager.PERMISSION_GRANTED) {
            Log.d("BaiduPlatformSDK","Permission: " + permission + " DENIED");
        }
    }

    public boolean isLoggedIn(Context context) {
        LoginSessionManager sessionManager = LoginSessionManager.InstanceHolder.instance;
        LoginUser currentUser;
        synchronized (sessionManager) {
            currentUser = sessionManager.loginUser;
        }
        // The user counts as logged in only when a session user exists and its thirdParty flag is
        // true. No user gives false.
        return currentUser == null ? false : currentUser.thirdParty;
    }

    public BDPlatformUser getCurrentUser(Context context) {
        if (context == null) {
            // A null argument falls back to the instance's context field.
            context = this.context;
        }
        LoginSessionManager sessionManager = LoginSessionManager.InstanceHolder.instance;
        LoginUser currentUser;
        synchronized (sessionManager) {
            currentUser = sessionManager.loginUser;
        }
        if (currentUser != null) {
            context.getApplicationContext();
            // Returns the session user converted by toPlatformUser, or null when there is no
            // session user.
            return currentUser.toPlatformUser();
        }
        return null;
    }

    public static class InstanceHolder {
        /**
         * The instance is created when InstanceHolder is first loaded, so the first access through
         * the holder creates it.
         */
        public static final PlatformManager INSTANCE = new PlatformManager();
    }
}
