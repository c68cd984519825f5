/*
 * Ties login-flow activities to the login broadcast. In onCreate, each subclass whose simple name
 * is not LoginActivity gets an SdkLoginReceiver and a LogoutCallback, and the callback is
 * registered on the receiver. releaseLoginReceiver undoes this. It runs from onPause when the
 * activity is finishing and again from onDestroy. Subclasses supply the PageStack that
 * LogoutCallback destroys.
 */
package app.account.auth;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.ui.base.PageStack;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class LoginWatchActivity extends BaseActivity {
    public static final int defaultCode = 0;
    public SdkLoginReceiver loginReceiver;
    public ICallback<Void> logoutCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The check compares simple names only. For a skipped class both fields stay null, so
        // toggleLoginReceiver and releaseLoginReceiver do nothing.
        if (!this.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())) {
            loginReceiver = new SdkLoginReceiver(this);
            logoutCallback = new LogoutCallback(this);
        }

        // 注册登录广播监听
        toggleLoginReceiver(true);
    }

    public final void toggleLoginReceiver(boolean register) {
        if (loginReceiver != null && logoutCallback != null) {
            if (register) {
                // The receiver is registered with the system only when its callback list is first
                // created. Later registrations just add to the list, and since it is an ArrayList
                // the same callback can be added twice.
                if (loginReceiver.callbacks == null) {
                    loginReceiver.callbacks = new ArrayList<>(1);
                    IntentFilter filter = new IntentFilter("com.baidu.platformsdk.intent.login");
                    // Not exported: the login broadcast is sent to this package only (a flag API 34+
                    // requires).
                    ContextCompat.registerReceiver(loginReceiver.appContext, loginReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                }
                loginReceiver.callbacks.add(logoutCallback);
            } else {
                List<ICallback<Void>> callbacks = loginReceiver.callbacks;
                if (callbacks != null) {
                    // Turning the receiver off only removes this callback from the list.
                    // Unregistering from the context happens in releaseLoginReceiver.
                    callbacks.remove(logoutCallback);
                }
            }
        }
    }

    /**
     * Unregisters only while callbacks is non-null, and loginReceiver ends up null. A second call
     * therefore does nothing.
     */
    public final void releaseLoginReceiver() {
        toggleLoginReceiver(false);

        if (loginReceiver != null) {
            List<ICallback<Void>> callbacks = loginReceiver.callbacks;
            if (callbacks != null) {
                callbacks.clear();
                loginReceiver.callbacks = null;
                loginReceiver.appContext.unregisterReceiver(loginReceiver);
            }
            loginReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseLoginReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on a finishing pause unregisters early. The later onDestroy call then finds
        // loginReceiver null and does nothing.
        if (isFinishing()) {
            releaseLoginReceiver();
        }
    }

    public abstract PageStack getViewControllerManager();
}
