/*
 * Follows a platform report of a lost session from the user-center page through to the game
 * hearing a single logout. The test logs in the guest, clears any announcement or notice, taps the
 * float ball to open the user center, ends the login on the server, and then calls the page's
 * bridge twice. The first call must produce exactly one logout callback; the second, made within 3
 * s, must produce none.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.baidu.platform.ui.BDContainerActivity;
import com.tellevan.GameRun;
import com.xl.lrbattle.StarSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.floatwindow.UserCenterWebView;
import app.floatwindow.FloatWindowManager;
import sdk.game.core.FallbackLauncher;
import sdk.game.core.GameSdk;

/**
 * The platform reports the session gone (the user-center page of a token the server ended
 * calls the bridge's sessionFailedCallBack) → OPlatformStateHandler 1004 → the scheduler → the
 * game's session-invalid listener → logout "0" to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionInvalidTest {
    /**
     * The exact callback the game receives for a logout with code "0"; logouts() counts exact
     * matches.
     */
    private static final String LOGOUT = "Observer.StarSDKLogoutCallBack {\"code\":\"0\"}";
    private GameRun run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    /**
     * Same timing helper as in the float tests: 100 ms main-clock steps with a short real sleep so
     * background work can run.
     */
    private void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            run.pump();
            Thread.sleep(10);
        }
    }

    private long logouts() {
        return run.messages().stream().filter(LOGOUT::equals).count();
    }

    @Test
    public void theUserCenterOfAnEndedLoginTellsTheGameToLogOutOnce() throws Exception {
        run = new GameRun().start();
        // Game init set the listener; SDK init enabled the platform's close handler.
        assertTrue(LoginStateManager.InstanceHolder.instance.invalidPassportListener != null);
        assertTrue(FallbackLauncher.closeHandler instanceof OPlatformStateHandler);

        StarSDK.getInstance().Login("");
        run.await(() -> run.shown("auto_login_body")); // the auto-login page, whose 3 s start now
        // The auto-login page waits 3 s before logging in, so 3.5 s is passed first.
        pass(3500);
        run.await(() -> run.messages().stream().anyMatch(m -> m.startsWith("Observer.StarSDKLoginCallBack {\"code\":\"0\"")));
        run.await(() -> run.serverSide.toString().contains("platform float data"));
        // Gives the float data time to produce the ball and any announcement or notice before they
        // are cleared below.
        pass(2500);
        // The default settings may or may not leave the announcement on top, so both outcomes are
        // accepted and it is closed if present.
        run.await(() -> run.top() == run.game || run.top() instanceof BDContainerActivity);
        if (run.top() instanceof BDContainerActivity) {
            run.top().finish(); // the announcement
            run.await(() -> run.top() == run.game);
        }
        if (app.login.dialog.LoginAdDialog.getLoginAdInstance().dialog != null) {
            app.login.dialog.LoginAdDialog.getLoginAdInstance().dialog.dismiss();
        }

        // A tap on the float ball opens the user center.
        long now = SystemClock.uptimeMillis();
        FloatWindowManager ball = GameSdk.getInstance().windowManager;
        // The up event comes 50 ms after the down at the same point, so the ball treats it as a
        // tap.
        ball.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        ball.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        run.await(() -> run.top() instanceof BDContainerActivity);
        BDContainerActivity container = (BDContainerActivity) run.top();
        WebView page = container.findViewById(run.id("float_web_view"));
        String url = shadowOf(page).getLastLoadedUrl();

        // The server ends the login; its page for the old token reports the session gone.
        run.server.endLogin(run.account().accountId);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("BaiduMobileGameJsBridge.sessionFailedCallBack()"));
        UserCenterWebView.JsBridge bridge = (UserCenterWebView.JsBridge) shadowOf(page).getJavascriptInterface("BaiduMobileGameJsBridge");
        // Called directly, as the page's script would call it.
        bridge.sessionFailedCallBack();
        run.await(() -> logouts() == 1);
        run.await(() -> run.top() == run.game);

        // A second report within 3 s is the same loss: the game hears it once.
        bridge.sessionFailedCallBack();
        pass(500);
        assertEquals(1, logouts());
    }
}
