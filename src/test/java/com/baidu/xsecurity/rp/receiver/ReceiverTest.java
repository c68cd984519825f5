/*
 * Checks one round of the security library's report alarm under Robolectric. A device-token
 * request starts the library, and the test fires the first alarm it scheduled. It then reads the
 * report counters from the xsecurity_rp prefs and checks that the next alarm lies a day ahead.
 */
package com.baidu.xsecurity.rp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import platform.util.MessageUtil;

/**
 * The security library, started by the first device token the SDK makes, sends its report
 * alarm (com.b.r.p) to the manifest's Receiver, which reschedules, runs the report and stores the
 * time.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reportAlarmReschedulesRunsTheReportAndStoresTheTime() {
        // Called only so that the library starts; its result is not used.
        MessageUtil.getDeviceToken(app, "13800000000", 3, null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // The first alarm is due at once, at or before now on the elapsed-realtime clock.
        assertTrue(first != null && first.triggerAtTime <= SystemClock.elapsedRealtime());

        long before = System.currentTimeMillis();
        alarms.fireAlarm(first);
        // Idling lets anything the receiver posted to the main thread finish before the prefs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences report = app.getSharedPreferences("xsecurity_rp", Context.MODE_PRIVATE);
        assertEquals(1, report.getInt("rounds", 0));
        assertTrue(report.getLong("last_report", 0L) >= before);
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // A day is 24 * 3600 * 1000 = 86,400,000 ms. The check allows 1000 ms less, for time spent
        // between rescheduling and this line.
        assertTrue(next.triggerAtTime >= SystemClock.elapsedRealtime() + 24 * 3600 * 1000L - 1000);
    }
}
