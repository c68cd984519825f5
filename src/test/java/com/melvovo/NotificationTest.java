/*
 * Exercises three routes to a posted notification. The first is AlarmManager alarms whose receiver
 * hands off to a JobScheduler job. The second is WorkManager requests, which run on the real wall
 * clock. The third is a push server schedule that is turned into alarms and read again at boot.
 * freshProcess rebuilds WorkManager for each test's Application and makes the device look online
 * before anything is scheduled. waitFor advances the looper and real time together, and
 * runPendingJob runs the job by hand because nothing fires it in a test.
 */
package com.melvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;

import com.melvovo.services.LocalNotificationBroadcastHandleService;
import com.melvovo.services.RemoteNotificationHandleService;
import com.melvovo.starutil.func.LocalNotification;
import com.melvovo.starutil.func.LocalNotification2;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import server.PushServer;

/** Local notifications by alarm and by WorkManager, and the push server's schedule. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test has its own Application, while WorkManager is one per process: it is started
     * again for this test's Application, as StarUtil.onCreate starts it. The device is online.
     */
    @Before
    public void freshProcess() {
        // Both instances are cleared; otherwise WorkManager.initialize refuses a second start in
        // the same process.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network gets INTERNET and VALIDATED, so any network requirement on scheduled
        // work is met.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Real time passes with the main looper's clock: WorkManager keeps the wall clock. */
    private void waitFor(long ms) throws InterruptedException {
        // Steps of 100 ms: waitFor(500) is 5 rounds, each moving the looper 100 ms and sleeping
        // 100 ms, so both clocks advance together.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private List<ShadowAlarmManager.ScheduledAlarm> awaitAlarms(int count) throws InterruptedException {
        // Polls up to 100 times, each 100 ms, about 10 seconds, for count alarms. It returns
        // whatever is scheduled, so the caller asserts the count.
        for (int i = 0; i < 100 && alarms().getScheduledAlarms().size() < count; i++) {
            waitFor(100);
        }
        return alarms().getScheduledAlarms();
    }

    /** What JobScheduler does once the job's latency has passed. */
    private void runPendingJob() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job is taken; the 5000 ms latency check confirms it is the
        // notification job.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(5000, job.getMinLatencyMillis());
        // The service is created and bound, and onStartJob is called directly with parameters
        // built from the job's id and extras.
        Robolectric.buildService(LocalNotificationBroadcastHandleService.class).create().bind().get()
                .onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                        false, false, false, null, null, null));
    }

    @Test
    public void alarmNotificationOpensTheGame() {
        LocalNotification.CreateNotification(app, 1, "Events");
        // Id 5 on channel 1, due 2000 ms from now.
        LocalNotification.SetNotification(app, 5, 1, 2000, "Hello", "World", "tick", "app_icon", "star_smallicon", "", "");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // An interval of 0 marks a one-shot alarm.
        assertEquals(0, alarm.interval);
        // below API 24 too, the job that posts it runs once
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        assertFalse(LocalNotificationBroadcastHandleService.getJobInfo(app).isPeriodic());
        // Restored at once, since the static would otherwise keep 23 for the rest of the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());

        // Firing the alarm makes the receiver schedule the job. Running the job then posts the
        // notification.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        runPendingJob();

        Notification n = posted().get(0);
        // The channel id is the number given to CreateNotification, as a string.
        assertEquals("1", n.getChannelId());
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification opens the splash activity.
        assertEquals("com.xl.splash.SplashActivity", open.getComponent().getClassName());
    }

    @Test
    public void repeatingAlarmRepeatsAndCancelRemovesIt() {
        LocalNotification.SetRepeatingNotification(app, 7, 2, 1000, "T", "M", "tick", 60000, "app_icon", "star_smallicon", "");
        // The repeat interval is the 60000 ms argument.
        assertEquals(60000, alarms().peekNextScheduledAlarm().interval);

        LocalNotification.CancelNotification(app, 7);
        // Cancelling by id removes the repeating alarm entirely.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void workManagerNotificationShowsAfterItsDelayUnlessCancelled() throws Exception {
        LocalNotification2.CreateNotification(app, 1, "Events");
        // Ids 6 and 8 are due at 1500 ms and 8 is cancelled; id 9 is an hour away. Nothing has
        // posted after 500 ms, and after 2500 ms only id 6 has.
        LocalNotification2.SetNotification(app, 6, 1, 1500, "Hi", "Two", "app_icon", "star_smallicon", "", "");
        LocalNotification2.SetNotification(app, 8, 1, 1500, "Gone", "Cancelled", "app_icon", "star_smallicon", "", "");
        LocalNotification2.CancelNotification(app, 8);
        LocalNotification2.SetRepeatingNotification(app, 9, 1, 3600000, "Later", "Hourly", 3600000, "app_icon", "star_smallicon", "", "");
        waitFor(500);
        assertEquals(0, posted().size());
        waitFor(2000);
        assertEquals(1, posted().size());
        assertEquals("Hi", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void pushServerScheduleBecomesAlarmsAndIsFetchedAgainAtBoot() throws Exception {
        // now is in epoch seconds, and sinceMidnight is the seconds elapsed since local midnight
        // today.
        long now = System.currentTimeMillis() / 1000;
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long sinceMidnight = now - midnight.getTimeInMillis() / 1000;
        File schedule = folder.newFile("push.json");
        // The first entry has no id and a non-numeric time, and it yields no alarm. Entry 101 is
        // type 2, an hour ahead. Entry 102 is type 1, 7200 s past this moment counted from
        // midnight.
        Files.write(schedule.toPath(), ("{\"1\":{\"push_type\":[{\"id\":1,\"name\":\"Events\"}],\"push\":["
                + "{\"ptype\":\"1\",\"content\":\"C\",\"time\":\"soon\"},"
                + "{\"id\":\"101\",\"ptype\":\"1\",\"content\":\"A\",\"time\":\"" + (now + 3600) + "\",\"type\":\"2\"},"
                + "{\"id\":\"102\",\"ptype\":\"1\",\"content\":\"B\",\"time\":\"" + (sinceMidnight + 7200) + "\",\"type\":\"1\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port; its log goes to standard error.
        PushServer server = new PushServer(0, schedule, System.err);
        try {
            LocalNotification2.SetNotification(app, 9, 1, 1500, "Kept", "Local", "app_icon", "star_smallicon", "", "");
            RemoteNotificationHandleService.CreateService(app, server.url(), "1");
            List<ShadowAlarmManager.ScheduledAlarm> set = awaitAlarms(2);
            assertEquals(2, set.size());
            // type 2: epoch seconds; type 1: seconds after local midnight
            assertEquals((now + 3600) * 1000, set.get(0).triggerAtTime, 1000);
            // sinceMidnight + 7200 measured from midnight equals now + 7200 on the epoch clock.
            // For example, at 10:00 sinceMidnight is 36000 and the alarm falls at 12:00. Both
            // alarms allow 1000 ms of slack.
            assertEquals((now + 7200) * 1000, set.get(1).triggerAtTime, 1000);
            // the game's own WorkManager notification stays scheduled
            waitFor(2000);
            assertEquals("Kept", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

            // Both alarms are cancelled, then the boot broadcast fetches the schedule again and
            // the same two alarms return.
            LocalNotification.CancelNotification(app, 101);
            LocalNotification.CancelNotification(app, 102);
            new LocalNotification().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertEquals(2, awaitAlarms(2).size());
        } finally {
            // Stopped in finally so a failed assertion does not leave the port open.
            server.stop();
        }
    }
}
