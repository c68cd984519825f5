/*
 * Tests drive the keep-alive loop, with Robolectric's AlarmManager shadow standing in for the
 * system's timing. GameRun starts with either the bundled apps file or a copy that turns on the
 * online-time notice. The start handshake arms an alarm; tick() fires it and checks that it
 * started BDPlatformService with ACTION_TICK. The test then runs the service with that intent.
 * With a player logged in, the service reports the online time to the server, the notice toast
 * appears, and the next alarm is armed. With nobody logged in, the service stops itself, arms
 * nothing and reports nothing.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.tellevan.GameRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.common.state.KeepAliveAlarm;

/**
 * The handshake arms the keep-alive alarm; each tick the service reports the player's
 * online time (the heartbeat) and arms the next; the server's quitDialog reaches the online-time
 * notice (LoginSessionManager.signCallback).
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    /**
     * The rule deletes the changed apps file after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final GameRun run = new GameRun();

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Copies the bundled apps file and changes only app 10001's
     * settings.onlineTime.quitDialogSeconds. With 0 the notice is due on the very first tick.
     */
    private File appsWithQuitDialogAfter(int seconds) throws Exception {
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(GameRun.APPS.toPath()), StandardCharsets.UTF_8));
        apps.getJSONObject("10001").getJSONObject("settings")
                .put("onlineTime", new JSONObject().put("quitDialogSeconds", seconds));
        File file = tmp.newFile("apps.json");
        Files.write(file.toPath(), apps.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The armed tick: due after the server's KeepAliveTime; fired, it starts the service. */
    private Intent tick() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
        // peek leaves the alarm in place, and firing it sends its pending intent; the shadow only
        // records the service start, so the test must build and run the service itself.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Fails when nothing was armed, for example when the handshake did not finish before tick
        // is called.
        assertTrue(alarm != null);
        alarms.fireAlarm(alarm);
        Intent intent = shadowOf(run.app).getNextStartedService();
        assertEquals(BDPlatformService.ACTION_TICK, intent.getAction());
        return intent;
    }

    @Test
    public void ticksReportTheOnlineTimeAndTheServersNoticeIsShown() throws Exception {
        run.start(appsWithQuitDialogAfter(0));
        // The server's KeepAliveTime (minutes) sets the interval before the first tick is armed.
        assertEquals(5 * 60 * 1000L, KeepAliveAlarm.keepAliveInterval);
        run.loginGuest();
        String account = run.account().accountId;

        // The tick intent runs with flags 0 and startId 1.
        Robolectric.buildService(BDPlatformService.class, tick()).create().startCommand(0, 1);
        // The tick fires right after login with no simulated time passed, so the reported online
        // time is 0 s.
        run.await(() -> run.serverSide.toString().contains("platform online account " + account + " 0 s"));
        // The toast text is null until a toast is shown, so the null check comes before
        // startsWith.
        run.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("You have been playing for 0 minutes"));
        // The service armed the next tick.
        assertTrue(shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null);
    }

    @Test
    public void withNobodyLoggedInTheTicksEnd() throws Exception {
        run.start();
        Intent tick = tick();
        // get() keeps the service instance, so that isStoppedBySelf can be asked of it afterwards.
        BDPlatformService service = Robolectric.buildService(BDPlatformService.class, tick).create().get();
        service.onStartCommand(tick, 0, 1);
        // Lets the service's background work and main-thread posts finish before the checks.
        run.pump();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() == null);
        // The tick reached the server with no online report.
        assertTrue(!run.serverSide.toString().contains("platform online"));
    }
}
