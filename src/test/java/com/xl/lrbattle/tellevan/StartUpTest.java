/*
 * Runs the start-up path on Robolectric against a local PlatformServer. MainActivity's gate starts
 * WelcomeActivity, which runs the SDK's init (a key handshake, then the login config) and then
 * starts UnityPlayerActivity. The server address reaches the SDK through the BDP_SERVER_URL
 * meta-data, which every test sets before WelcomeActivity is built. freshProcess resets the SDK's
 * statics and grants the notification permission before each test, and await polls a condition
 * while idling the main looper. The failure tests point the address where the handshake fails and
 * drive the retry dialog.
 */
package com.xl.lrbattle.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.xl.activity.MainActivity;
import com.xl.activity.UnityPlayerActivity;
import com.xl.lrbattle.StarSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.common.state.AppState;
import app.sdk.LoginStateManager;
import server.PlatformServer;

/** From the launcher through the SDK's init (against the platform server stand-in) to the game. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * The app list the server is started with, given as a path relative to the working directory.
     */
    private static final File APPS = new File("stubs/server/platform-apps.json");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the server's log output, which the tests search for text.
     */
    private final ByteArrayOutputStream serverSide = new ByteArrayOutputStream();
    private PlatformServer server;

    /** One process per test: what an earlier test's process left in the SDK's statics goes. */
    @Before
    public void freshProcess() {
        // platformBound is private, so it is reset through reflection.
        ReflectionHelpers.setStaticField(LauncherLifeCycle.class, "platformBound", false);
        AppConfig.backCallUrl = null;
        AccountManager.ApiEndpoints.instance.sessionInfo = null;
        AccountManager.ApiEndpoints.instance.rsaHolder = null;
        // Granting the permission up front lets MainActivity's gate pass straight to
        // WelcomeActivity.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void startServer(int port) throws Exception {
        // startServer(0) is used where any port will do; server.url() then supplies the address
        // the SDK must call.
        server = new PlatformServer(port, APPS, new PrintStream(serverSide, true));
        // The address goes into the app's meta-data, where the SDK reads BDP_SERVER_URL.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BDP_SERVER_URL", server.url());
    }

    /**
     * Makes up to 200 rounds of idling the looper plus a 50 ms sleep, about ten seconds, then
     * asserts the condition, so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private String nextActivity() {
        // Peeks rather than takes, so the intent stays queued for welcome() to consume.
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next == null) {
            return null;
        }
        ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
        // When no activity resolves, the intent's component class name is used instead.
        return ri == null ? next.getComponent().getClassName() : ri.activityInfo.name;
    }

    /** The launcher gate passes and starts WelcomeActivity, which starts the SDK's init. */
    private WelcomeActivity welcome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(WelcomeActivity.class.getName(), nextActivity());
        // The launcher's intent is passed in, so WelcomeActivity starts with what MainActivity
        // gave it.
        return Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void startUpReachesTheGameThroughTheSdkInit() throws Exception {
        startServer(0);
        WelcomeActivity welcome = welcome();
        await(() -> UnityPlayerActivity.class.getName().equals(nextActivity()));

        assertTrue(welcome.isFinishing());
        // The handshake took the server's own key (1002), then the login config came (act 0).
        assertEquals(server.publicKeyHex().toLowerCase(),
                AccountManager.ApiEndpoints.instance.rsaHolder.publicKey.getModulus().toString(16));
        assertEquals("0,3,4,5", AppState.AppStateHolder.instance.thirdPartyLoginTypes);
    }

    @Test
    public void gameInitSetsTheSessionListenerAndTellsTheGame() throws Exception {
        startServer(0);
        welcome();
        await(() -> UnityPlayerActivity.class.getName().equals(nextActivity()));
        // The game activity is built only after the hand-off, as it would be on a device.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        // The observer name becomes the prefix of every message sent to the game, as in
        // "Observer.StarSDKInitCallBack".
        StarSDK.ObserverGameObject = "Observer";
        StarSDK.getInstance().Init();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(LoginStateManager.InstanceHolder.instance.invalidPassportListener);
        boolean told = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            // Init reports to the game through log lines under the UnitySendMessage tag, so the
            // test looks for the code "0" callback there.
            told |= item.msg.equals("Observer.StarSDKInitCallBack {\"code\":\"0\"}");
        }
        assertTrue(told);
        // Init records the game activity as the SDK's current activity.
        assertEquals(game, StarSDK.currentActivity);
    }

    @Test
    public void failedHandshakeShowsTheRetryDialogAndRetryCompletesInit() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that is free for now. The first
        // handshake then fails, and the server is started on that same port so the retry reaches
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BDP_SERVER_URL", "http://127.0.0.1:" + port + "/platform");
        welcome();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();

        startServer(port);
        // The retry button is found by name at run time, since its id lives in the app's
        // resources.
        retry.findViewById(app.getResources().getIdentifier("tv_retry", "id", app.getPackageName())).performClick();
        await(() -> UnityPlayerActivity.class.getName().equals(nextActivity()));
    }

    @Test
    public void exitFromTheRetryDialogEndsTheWelcomeScreen() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BDP_SERVER_URL", "http://127.0.0.1:9/platform");
        WelcomeActivity welcome = welcome();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().findViewById(
                app.getResources().getIdentifier("tv_exit", "id", app.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing exit shows the "initialization failed" toast and finishes the welcome screen.
        assertEquals("initialization failed", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void handshakeFollowsTheServersRedirect() throws Exception {
        startServer(0);
        // The server answers the handshake with a redirect to /v2. The SDK follows it, and
        // backCallUrl then ends with /v2.
        server.redirect("/v2");
        welcome();
        await(() -> UnityPlayerActivity.class.getName().equals(nextActivity()));

        assertTrue(AppConfig.backCallUrl, AppConfig.backCallUrl.endsWith("/v2"));
        assertTrue(serverSide.toString().contains("redirect"));
    }
}
