/*
 * Exercises the float ball that appears over the game after login, with its data served by a local
 * platform server through GameRun. Each test logs in the saved guest with an apps file whose float
 * settings are edited per test, lets time pass with pass(), and then drives the ball with
 * synthetic touches, sensor events and direct JavaScript-bridge calls. Screen state is read from
 * the window manager's root views and from the ball manager's fields. Main-looper time, background
 * work and wall-clock time all have to advance for timed behaviour such as docking, fading and
 * bubbles to happen.
 */
package app.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.platform.ui.BDContainerActivity;
import com.tellevan.GameRun;
import com.xl.lrbattle.StarSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import account.upgrade.LoginSessionManager;
import app.login.dialog.LoginAdDialog;
import app.util.PrefsHelper;
import sdk.game.core.GameSdk;
import sdk.game.view.ViewType;
import ui.splash.FloatingPopup;
import ui.splash.SplashImageHolder;

/** The float ball over the game after login, its data from the server (act 200) and its pages. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    /**
     * Null until login() starts a run; the last test never starts one.
     */
    private GameRun run;

    @After
    public void stop() {
        // Guards the test that creates no GameRun.
        if (run != null) {
            run.stop();
        }
    }

    /** The platform's apps with the app's float settings changed. */
    private static File apps(Consumer<JSONObject> change) throws Exception {
        // Starts from the shared apps file so every setting other than the float block stays as
        // the default run uses.
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(GameRun.APPS.toPath()), StandardCharsets.UTF_8));
        // Only app 10001's settings.float object is handed to the change, which edits it in place
        // before the whole tree is written out.
        change.accept(apps.getJSONObject("10001").getJSONObject("settings").getJSONObject("float"));
        // A fresh temp file per call, removed when the JVM exits, so tests never share edited
        // settings.
        File file = File.createTempFile("apps", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), apps.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The game's login as a person does it: the saved guest logs in by itself after 3 s; then the float data comes. */
    private void login(File apps) throws Exception {
        run = new GameRun().start(apps);
        StarSDK.getInstance().Login("");
        // The wait for the auto-login page must come before pass(3500), because its 3 s countdown
        // starts only once it is shown.
        run.await(() -> run.shown("auto_login_body")); // the auto-login page, whose 3 s start now
        pass(3500);
        run.await(() -> run.messages().stream().anyMatch(m -> m.startsWith("Observer.StarSDKLoginCallBack {\"code\":\"0\"")));
        // The float data request happens after the login callback; the extra 1.2 s lets the ball
        // and the pages that follow it appear.
        run.await(() -> server().contains("platform float data"));
        pass(1200);
    }

    /** A finger on the ball at screen point (x, y). */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The same uptime is used for the down time and the event time, and meta state is 0, so
        // each call is a standalone event at (x, y).
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ball().rootLayout.dispatchTouchEvent(event);
        event.recycle();
        // Runs the main-thread work the touch posted, so asserts right after a touch see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: with density 2, 15 dp gives 15 * 2 + 0.5 = 30.5, truncated
        // to 30.
        return (int) (dp * run.app.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A page as the WebView would load it. */
    private static String get(String url) throws Exception {
        // Fetches the URL from the test server directly, which also makes the server record the
        // request just as a WebView load would.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets time pass on the main thread's clock and for the background work. */
    private void pass(long ms) throws InterruptedException {
        // Advances in 100 ms steps, so a span that is not a multiple of 100 is rounded up: 3500
        // gives 35 steps and 1250 gives 13. The 10 ms real sleep gives background threads time to
        // run between steps.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            run.pump();
            Thread.sleep(10);
        }
    }

    private FloatWindowManager ball() {
        return GameSdk.getInstance().windowManager;
    }

    /** The root views on screen (WindowManagerGlobal), bottom first. */
    private static List<View> roots() {
        // WindowManagerGlobal is hidden from the SDK, so reflection reaches its singleton and the
        // list of attached root views.
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(FloatWindowTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        return ReflectionHelpers.getField(global, "mViews");
    }

    private String server() {
        return run.serverSide.toString();
    }

    @Test
    public void loginPutsTheBallOverTheGameWithTheLoginNoticeAndTheAnnouncement() throws Exception {
        login(GameRun.APPS);
        assertNotNull(ball());
        String uid = run.account().accountId;
        // The server log is the failure message, so a mismatch prints what the server actually
        // recorded.
        assertTrue(server(), server().contains("platform float data account " + uid + ": 2 unread, announcement a1, login notice n1"));
        FloatWindowManager ball = ball();
        assertTrue(roots().contains(ball.rootLayout));
        assertEquals(run.id("bd_float_ball"), ball.rootLayout.getId());
        assertEquals(2, ball.unreadCount);
        // The user-center address is the server's base URL with "/platform" replaced by the
        // user-center path and a token query.
        assertTrue(ball.profileUrl.startsWith(run.server.url().replace("/platform", "/float/usercenter?token=")));

        // The announcement page opens over the game.
        run.await(() -> run.top() instanceof BDContainerActivity);
        BDContainerActivity container = (BDContainerActivity) run.top();
        assertEquals(ViewType.VT_AnnounceView, container.currentType);
        WebView page = container.findViewById(run.id("float_web_view"));
        // With the default settings, the announcement opens by itself after login, before any tap.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/float/announce?token="));
        // Its bridge hands the login's token to the platform's page, not to another site it moves on to.
        FloatWebView.JsBridge announce = (FloatWebView.JsBridge) shadowOf(page).getJavascriptInterface("BaiduMobileGameJsBridge");
        assertEquals(LoginSessionManager.InstanceHolder.instance.getAccessToken(), announce.getAccessToken());
        // Simulates the page navigating away; from then on the bridge must return null rather than
        // the token.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/");
        assertNull(announce.getAccessToken());
        container.findViewById(run.id("bd_web_iv_close")).performClick();
        run.await(() -> run.top() == run.game);

        // The login notice (native), from the float data: title, time, the event's link.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertTrue(notice.isShowing());
        assertEquals("Spring festival", ((TextView) notice.findViewById(run.id("bd_actionnotice_toptitle"))).getText().toString());
        assertEquals("Event time: 2025-03-01-2025-03-07",
                ((TextView) notice.findViewById(run.id("bd_actionnotice_actiontime"))).getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(run.id("bd_bt_actionnotice_link")).getVisibility());
        notice.findViewById(run.id("bd_ll_actionnotice_close")).performClick();
        assertTrue(!notice.isShowing());
    }

    @Test
    public void tapOpensTheUserCenterDragDocksAndHidesDropOnCloseRemovesShakingBringsItBack() throws Exception {
        // Removing the announcement, notice and bubble leaves nothing over the ball to block the
        // touches below.
        login(apps(conf -> {
            conf.remove("announcement");
            conf.remove("notice");
            conf.remove("bubble");
        }));
        pass(1500);
        FloatWindowManager ball = ball();
        assertNotNull(ball);
        assertEquals(2, ball.unreadCount);

        // A tap on the ball: the user center, the server's page for this account, with its JS bridge.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        run.await(() -> run.top() instanceof BDContainerActivity);
        BDContainerActivity container = (BDContainerActivity) run.top();
        assertEquals(ViewType.VT_FloatView, container.currentType);
        WebView page = container.findViewById(run.id("float_web_view"));
        assertEquals(ball.profileUrl, shadowOf(page).getLastLoadedUrl());
        assertEquals("User center", ((TextView) container.findViewById(run.id("bd_tv_title"))).getText().toString());
        // The page (loaded as the WebView would) marks the messages read and tells the bridge.
        assertTrue(get(ball.profileUrl).contains("BaiduMobileGameJsBridge.refreshUnReadMessage(0)"));
        assertTrue(server().contains("platform page usercenter account " + run.account().accountId + ": 2 messages read"));
        UserCenterWebView.JsBridge bridge = (UserCenterWebView.JsBridge) shadowOf(page).getJavascriptInterface("BaiduMobileGameJsBridge");
        // Calling the bridge as the page's script would resets the ball's unread count, checked as
        // 0 after the page closes.
        bridge.refreshUnReadMessage(0);
        // The page uploads a picture: the upload address and the picture go to the uploader.
        bridge.uploadImage("cb1", "https://up.example/avatar", "/sdcard/DCIM/me.png");
        // The upload is handed off as a broadcast; get() throws if no broadcast with that action
        // was sent.
        Intent upload = shadowOf(run.app).getBroadcastIntents().stream().filter(i -> "com.duoku.uploadimg".equals(i.getAction())).findFirst().get();
        assertEquals("https://up.example/avatar", upload.getStringExtra("upload_url"));
        assertEquals("/sdcard/DCIM/me.png", upload.getStringExtra("json"));
        // The token goes to the user center, not to another site the page moves on to.
        assertEquals(LoginSessionManager.InstanceHolder.instance.getAccessToken(), bridge.getAccessToken());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/");
        assertNull(bridge.getAccessToken());
        container.findViewById(run.id("bd_web_iv_close")).performClick();
        run.await(() -> run.top() == run.game);
        pass(300);
        assertEquals(0, ball.unreadCount);
        assertEquals(View.VISIBLE, ball.rootLayout.getVisibility());

        // Dragged to the right half and let go: it docks on the right edge, then hides as a stub.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_MOVE, 120, 150);
        // The close area appears as soon as a drag begins.
        assertEquals(View.VISIBLE, ball.closeLayout.getVisibility());
        touch(MotionEvent.ACTION_MOVE, 250, 300);
        touch(MotionEvent.ACTION_UP, 250, 300);
        // Released past the middle of the screen, the ball records edge side 3 and its window x is
        // set to the display width.
        assertEquals(3, ball.edgeSide);
        assertEquals(ball.display.getWidth(), ball.windowParams.x);
        assertEquals(View.GONE, ball.closeLayout.getVisibility());
        // 4 s later it fades, 4 s after that it slides off and docks as a stub.
        pass(4000);
        // After 4 s idle the splash image holder's view is half transparent.
        assertEquals(0.5f, SplashImageHolder.imageView.getAlpha(), 0.01f);
        pass(4600);
        // After another 4.6 s the ball is a 15 dp stub at the edge, still attached under the same
        // id.
        assertEquals(dp(15), ball.rootLayout.getWidth());
        assertEquals(run.id("bd_float_ball"), ball.rootLayout.getId());
        assertTrue(roots().contains(ball.rootLayout));

        // Dragged onto the close icon and dropped there: the ball goes.
        int[] close = new int[2];
        // The finger goes down at x 5 because the docked stub is only 15 dp wide.
        touch(MotionEvent.ACTION_DOWN, 5, 20);
        touch(MotionEvent.ACTION_MOVE, 60, 80);
        // The close icon is located only after the first move, since the close area is shown only
        // while dragging.
        ball.closeIcon.getLocationOnScreen(close);
        int x = close[0] + ball.closeIcon.getWidth() / 2;
        int y = close[1] + ball.closeIcon.getHeight() / 2;
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // A drop on the close icon sets the suppressed flag and removes both the ball and its
        // close area from the screen.
        assertTrue(ball.suppressed);
        assertTrue(!roots().contains(ball.rootLayout));
        assertTrue(!roots().contains(ball.closeLayout));

        // Seven shakes bring it back.
        for (int i = 0; i < 7; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            Thread.sleep(60); // the detector reads the wall clock
            SensorEvent event = SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {i % 2 == 0 ? 20f : -20f, 0f, 0f}).build();
            ball.shakeDetector.onSensorChanged(event);
            // The first six shakes leave the ball suppressed; only the seventh restores it.
            if (i < 6) {
                assertTrue(ball.suppressed);
            }
        }
        assertTrue(!ball.suppressed);
        // Showing the ball again is done as posted work, so time is passed before the root views
        // are checked.
        pass(1500);
        assertTrue(roots().contains(ball.rootLayout));
        assertEquals(View.VISIBLE, SplashImageHolder.imageView.getVisibility());
    }

    @Test
    public void pageLoginNoticeThenTheBubbleWhoseButtonOpensItsPage() throws Exception {
        login(apps(conf -> {
            conf.remove("announcement");
            try {
                // Notice type "2" makes the login notice the server's web page instead of the
                // native dialog; JSONException is checked, so it is rethrown unchecked to get out
                // of the lambda.
                conf.getJSONObject("notice").put("type", "2");
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }));
        FloatWindowManager ball = ball();
        assertNotNull(ball);
        // The notice type is kept in preferences while the notice is showing and cleared to ""
        // once it closes.
        assertEquals("2", PrefsHelper.getInstance(run.app).prefs.getString("bdp_actionanno_actiontype", ""));

        // The login notice as the server's page, closed by the page's own bridge call.
        Dialog notice = LoginAdDialog.getLoginAdInstance().dialog;
        assertTrue(notice.isShowing());
        WebView page = notice.findViewById(run.id("wv_actionnotice_content"));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/float/notice?token="));
        // This bridge is registered as "BaiDuMobileGameJsBridge", with a capital D, and the page's
        // script calls that same name.
        assertTrue(get(url).contains("BaiDuMobileGameJsBridge.closeLoginAdDialog()"));
        ((LoginAdDialog.LoginAdJsBridge) shadowOf(page).getJavascriptInterface("BaiDuMobileGameJsBridge")).closeLoginAdDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!notice.isShowing());
        assertEquals("", PrefsHelper.getInstance(run.app).prefs.getString("bdp_actionanno_actiontype", ""));

        // 3.5 s later the bubble: its text and button from the float data; the button opens its page.
        pass(3600);
        assertTrue(ball.bubblePopup != null && ball.bubblePopup.attached);
        assertTrue(roots().contains(ball.bubbleView));
        assertEquals("Your starter pack is ready", ball.bubbleContent.getText().toString());
        assertEquals("Open", ball.bubbleGo.getText().toString());
        ball.bubbleGo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bubble's button removes the bubble before opening its target page.
        assertTrue(!roots().contains(ball.bubbleView));
        run.await(() -> run.top() instanceof BDContainerActivity);
        BDContainerActivity container = (BDContainerActivity) run.top();
        assertEquals(ViewType.VT_FloatView, container.currentType);
        WebView center = container.findViewById(run.id("float_web_view"));
        // The page loaded is the bubble target from the float data, and that target is a
        // user-center address with a token.
        assertEquals(FloatWindowManager.sFloatInfo.bubbleTarget, shadowOf(center).getLastLoadedUrl());
        assertTrue(shadowOf(center).getLastLoadedUrl().contains("/float/usercenter?token="));
    }

    @Test
    public void popupWithoutAnAnchorUsesTheGivenContext() {
        Context app = RuntimeEnvironment.getApplication();
        // With a null anchor, the popup keeps the context it was given.
        assertEquals(app, new FloatingPopup(app, null).context);
    }
}
