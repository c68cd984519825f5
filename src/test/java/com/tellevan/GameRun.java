/*
 * Drives one start of the app under Robolectric and keeps a stack of the activities it builds,
 * with the game's UnityPlayerActivity at the bottom. start resets statics and starts a
 * PlatformServer on a free port, then writes its URL into the manifest metadata. It then builds
 * MainActivity, the welcome activity and the game in turn. After that, await and pump stand in for
 * Android. pump builds every started activity on top of the stack, and when one finishes it
 * destroys it and delivers its result to the activity that asked for it. find looks in the latest
 * showing dialog before the top activity, and stop stops the server and destroys what is left, top
 * first.
 */
package com.tellevan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.baidu.gamesdk.BDGameSDK;
import com.xl.activity.MainActivity;
import com.xl.activity.UnityPlayerActivity;
import com.xl.lrbattle.StarSDK;
import com.xl.lrbattle.tellevan.LauncherLifeCycle;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.upgrade.LoginSessionManager;
import app.account.auth.SdkEntry;
import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.pay.google.GooglePayManager;
import app.res.SdkHelper;
import app.floatwindow.FloatWindowManager;
import app.util.PrefsHelper;
import com.baidu.platformsdk.LoginActivity;
import sdk.game.core.GameSdk;
import ui.splash.SplashImageHolder;
import server.PlatformServer;

/**
 * The game started as the start does it, against a platform server of its own: the launcher gate,
 * the SDK's init, the game's Init; then it follows the activities the app starts and hands their
 * results back, as Android does. For the pay and real-name tests.
 */
public final class GameRun {
    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    public static final File APPS = new File("stubs/server/platform-apps.json");

    /** One activity the app has open. */
    public static final class Shown {
        /**
         * For the game's own entry, requester and intent are null and requestCode is -1, so pump
         * never reports a result for it.
         */
        public final ActivityController<? extends Activity> controller;
        public final Activity requester;
        public final Intent intent;
        public final int requestCode;

        Shown(ActivityController<? extends Activity> controller, Activity requester, Intent intent, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Everything the server prints, through an autoflushing PrintStream; tests search it as text.
     */
    public final ByteArrayOutputStream serverSide = new ByteArrayOutputStream();
    /**
     * Bottom first; top() reads the last element.
     */
    public final List<Shown> stack = new ArrayList<>();
    public PlatformServer server;
    public Activity game;

    /** The platform's apps with the app's "realNameAuth" settings {open, force, cashier} changed, written in dir. */
    public static File appsWithRealName(File dir, String open, String force, String cashier) throws Exception {
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(APPS.toPath()), StandardCharsets.UTF_8));
        apps.getJSONObject("10001").getJSONObject("settings").put("realNameAuth", new JSONObject()
                .put("open", open).put("force", force).put("checkWay", "1").put("cashier", cashier));
        // A generated name, so several calls with the same dir do not collide.
        File file = File.createTempFile("apps", ".json", dir);
        Files.write(file.toPath(), apps.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Starts the server, the app up to the game, and the game's Init. */
    public GameRun start() throws Exception {
        return start(APPS);
    }

    public GameRun start(File apps) throws Exception {
        // One process per test: what an earlier test left in the SDK's statics goes.
        ReflectionHelpers.setStaticField(LauncherLifeCycle.class, "platformBound", false);
        AppConfig.backCallUrl = null;
        AccountManager.ApiEndpoints.instance.sessionInfo = null;
        AccountManager.ApiEndpoints.instance.rsaHolder = null;
        AccountManager.ApiEndpoints.instance.cachedToken = null;
        LoginSessionManager.InstanceHolder.instance.loginUser = null;
        GooglePayManager.instance = new GooglePayManager();
        SdkEntry.lastPayTime = 0;
        PrefsHelper.instance = null;
        GameSdk.getInstance().windowManager = null;
        FloatWindowManager.sFloatInfo = null;
        SplashImageHolder.imageView = null;
        SplashImageHolder.paused = false;
        LoginActivity.ressetAliveFlag();
        BillingClient.reset();
        // Granted before any activity runs, so the app finds notifications already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        // Port 0 lets the server choose a free port; url() returns the chosen address.
        server = new PlatformServer(0, apps, new PrintStream(serverSide, true));
        // Set before MainActivity is built, so the app starting next sees this run's server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BDP_SERVER_URL", server.url());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The intent MainActivity started is used to build the welcome activity by hand.
        Intent welcome = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(com.xl.lrbattle.tellevan.WelcomeActivity.class, welcome).setup();
        // Up to 200 rounds of 50 ms, about 10 seconds, for the welcome activity to start the next
        // one, which is the game.
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Set before Init so its callback is addressed to Observer, which the await below matches.
        StarSDK.ObserverGameObject = "Observer";
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        game = controller.get();
        // No requester, so no result is ever delivered for the game.
        stack.add(new Shown(controller, null, null, -1));
        StarSDK.getInstance().Init();
        await(() -> messages().contains("Observer.StarSDKInitCallBack {\"code\":\"0\"}"));
        // The game runs a moment before the player does anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return this;
    }

    /**
     * Logs in the device's guest as the SDK does at its first start (SdkHelper.initGuestAccount):
     * the local guest account, then a new session and the login config, with which the server
     * registers it and answers its login.
     */
    public void loginGuest() throws Exception {
        SdkHelper.initGuestAccount(game);
        await(() -> {
            String token = LoginSessionManager.InstanceHolder.instance.getAccessToken();
            return token != null && !token.isEmpty();
        });
    }

    /** The server's account of the logged-in user. */
    public PlatformServer.Account account() {
        // Matched by access token. An AssertionError is thrown rather than null returned when no
        // account matches.
        String token = BDGameSDK.getLoginAccessToken();
        for (PlatformServer.Account account : server.accounts()) {
            if (account.accessToken.equals(token)) {
                return account;
            }
        }
        throw new AssertionError("no account of " + token);
    }

    public void stop() {
        GameSdk.getInstance().release();
        if (server != null) {
            // Null when start never got as far as creating the server.
            server.stop();
        }
        // Destroys from the top down, skipping activities pump already destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (!activity.isDestroyed()) {
                stack.get(i).controller.pause().stop().destroy();
            }
        }
    }

    /** Runs the main thread until done holds, following the app's activities meanwhile. */
    public void await(BooleanSupplier done) throws InterruptedException {
        // The same 10 second limit as the class's static waits, but each round also builds and
        // finishes activities.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            pump();
            Thread.sleep(50);
        }
        // One last pump, so work arriving during the final sleep is seen before the check.
        pump();
        // The failure message shows the server log, the game's messages and the open activities.
        assertTrue("server: " + serverSide + "\ngame: " + messages() + "\nopen: " + activities(), done.getAsBoolean());
    }

    /** Idles the main thread, builds the activities started and hands back the results of those finished. */
    public void pump() {
        // Up to 50 rounds. It returns at the first round that neither built nor removed an
        // activity, since one change can start or finish another.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // A plain start has no for-result entry, so the request code becomes -1 and no
                // result is delivered later.
                ShadowActivity.IntentForResult forResult = shadowOf(app).getNextStartedActivityForResult();
                // Each new activity goes over the current top, which becomes its requester.
                launch(intent, top(), forResult == null ? -1 : forResult.requestCode);
                changed = true;
            }
            // Walks from the top so removing index i leaves the lower indexes unchanged.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Shown s = stack.get(i);
                Activity activity = s.controller.get();
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    continue;
                }
                stack.remove(i);
                changed = true;
                s.controller.pause().stop().destroy();
                // Only requests with a code get a result. It goes to the requester with the
                // original intent, plus the finished activity's result code and data.
                if (s.requester != null && s.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(s.requester).receiveResult(s.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity requester, int requestCode) {
        ComponentName cn = intent.getComponent();
        // An implicit intent is resolved through the package manager to one activity, and a copy
        // of the intent gets that component.
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            intent = new Intent(intent).setComponent(cn);
        }
        Class<? extends Activity> cls;
        try {
            // The class must be on the test classpath; a missing one fails the test rather than
            // being skipped.
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // Pushed before setup, so the stack already holds it if its creation starts another
        // activity, which the same loop then puts above it.
        stack.add(new Shown(controller, requester, intent, requestCode));
        controller.setup();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The view id of the showing dialog, else of the top activity; null while neither has it. */
    public View find(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id(id)) : null;
        // Falls back to the top activity when no dialog shows or the dialog lacks the view. It
        // returns null when there is no activity either.
        return v != null || top() == null ? v : top().findViewById(id(id));
    }

    /** Waits until find(id) has the view (its page or dialog is up) and returns it. */
    public View view(String id) throws InterruptedException {
        await(() -> find(id) != null);
        return find(id);
    }

    /** True when find(id) has the view and it is visible. */
    public boolean shown(String id) {
        View v = find(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** The names of the activities open, bottom first. */
    public List<String> activities() {
        List<String> names = new ArrayList<>();
        for (Shown s : stack) {
            names.add(s.controller.get().getClass().getSimpleName());
        }
        return names;
    }

    /** The messages the game got, in order. */
    public List<String> messages() {
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            all.add(item.msg);
        }
        return all;
    }

    public int id(String name) {
        // getIdentifier returns 0 for an unknown name, so find then yields null.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    public String string(String name) {
        // An unknown name gives 0, and getString then throws Resources.NotFoundException.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }
}
