/*
 * Schedules and cancels a one-shot alarm that, after keepAliveInterval milliseconds of elapsed
 * realtime, starts BDPlatformService with the tick action. Both methods build the same intent with
 * request code 0, so the PendingIntent in cancelTick matches the one scheduleTick registered and
 * can remove it.
 */
package app.common.state;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.platformsdk.BDPlatformService;

public class KeepAliveAlarm {
    /**
     * Delay before the tick, in milliseconds (1800000 is 30 minutes); it is public and mutable and
     * is read on each scheduleTick call.
     */
    public static long keepAliveInterval = 1800000L;

    public static void scheduleTick(Context context) {
        Log.d( "BDGameSDKLog", "启动心跳");
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.BDPlatformService.tick");
        intent.setClass(context, BDPlatformService.class);

        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot and does not wake the device; set fires only
        // once, so another tick needs another scheduleTick.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + keepAliveInterval, pendingIntent);
    }


    public static void cancelTick(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.BDPlatformService.tick");
        intent.setClass(context, BDPlatformService.class);

        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.cancel();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
