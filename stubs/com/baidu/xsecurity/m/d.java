// Stand-in for the platform's security library (com.baidu.xsecurity, shipped with the platform SDK,
// not served from a public Maven repository): schedules the next report alarm (broadcast
// "com.b.r.p" to the app's own Receiver) and logs a failed report round.
package com.baidu.xsecurity.m;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class d {

    /** Schedules the next "com.b.r.p" broadcast after interval ms. */
    public static void a(Context context, long interval) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) {
            return;
        }
        Intent intent = new Intent("com.b.r.p");
        intent.setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, pending);
    }

    /** A report round failed. */
    public static void a() {
        Log.w("xsecurity", "report round failed");
    }
}
