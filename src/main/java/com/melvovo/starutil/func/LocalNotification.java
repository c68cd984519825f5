/*
 * Schedules local notifications as AlarmManager broadcasts aimed back at this receiver, cancels
 * them and creates notification channels. The shorter SetNotification overloads set ptype to id
 * and push_bg to empty. The full version then replaces any alarm pending under the same id with
 * one whose extras carry the display fields. When an alarm fires, onReceive hands the intent to
 * LocalNotificationBroadcastHandleService, while a boot broadcast goes to
 * RemoteNotificationHandleService. The id doubles as the PendingIntent request code, which is how
 * CancelNotification finds a pending alarm.
 */
package com.melvovo.starutil.func;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.melvovo.services.LocalNotificationBroadcastHandleService;
import com.melvovo.services.RemoteNotificationHandleService;

import java.util.List;

public class LocalNotification extends BroadcastReceiver
{
    public static void SetNotification(Context act, int id, long delayMs, String title, String message, String ticker,
                                       String largeIconResource, String smallIconResource, String bgColor, int executeMode) {
        SetNotification(act, id, id, delayMs, title, message, ticker, largeIconResource, smallIconResource, bgColor, executeMode);
    }
    public static void SetNotification(Context act, int id, int ptype, long delayMs, String title, String message, String ticker,
                                       String largeIconResource, String smallIconResource, String bgColor, int executeMode) {
        SetNotification(act, id,ptype , delayMs, title, message, ticker, largeIconResource, smallIconResource, bgColor, "");
    }
    public static void SetNotification(Context act, int id, int ptype, long delayMs, String title, String message, String ticker,
                                       String largeIconResource, String smallIconResource, String bgColor, String push_bg) {
        try {

            // Without this, PendingIntent.getBroadcast below would return the existing
            // PendingIntent for this id unchanged, and the old extras would be delivered instead
            // of the new ones.
            CancelNotification(act, id);

            String unityClass = GetMainActivityName(act);
            System.out.println("=============SetNotification============" + "id:" + id + ",ptype:" + ptype +",delayMs:" + delayMs +",title:" + title +",message:" + message+",largeIconResource:" + largeIconResource+",smallIconResource:" + smallIconResource+",bgColor:" + bgColor+",push_bg:" + push_bg +",unityClass:" +unityClass );

            AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

            // An explicit intent to this class, so the alarm's broadcast arrives at onReceive.
            Intent intent = new Intent(act, LocalNotification.class);
            intent.putExtra("ticker", ticker);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("id", id);
            intent.putExtra("ptype", ptype);
            intent.putExtra("color", bgColor);
            intent.putExtra("l_icon", largeIconResource);
            intent.putExtra("s_icon", smallIconResource);
            intent.putExtra("push_bg", push_bg);
            intent.putExtra("activity", unityClass);

            // setExactAndAllowWhileIdle (API 23) can fire during Doze and setExact (API 19) is not
            // batched; older releases only have set. The trigger is wall-clock now plus delayMs,
            // e.g. 60000 fires about a minute later.
            if (Build.VERSION.SDK_INT >= 23)
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, PendingIntent.getBroadcast(act, id, intent, PendingIntent.FLAG_IMMUTABLE));
            else if (Build.VERSION.SDK_INT >= 19)
                am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, PendingIntent.getBroadcast(act, id, intent, PendingIntent.FLAG_IMMUTABLE));
            else
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, PendingIntent.getBroadcast(act, id, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void SetRepeatingNotification(Context act, int id, long delay, String title, String message, String ticker, long rep,
                                                String largeIconResource, String smallIconResource, String bgColor) {
        SetRepeatingNotification(act, id, id, delay, title, message, ticker, rep, largeIconResource, smallIconResource, bgColor);
    }
    public static void SetRepeatingNotification(Context act, int id, int ptype, long delay, String title, String message, String ticker, long rep,
                                                String largeIconResource, String smallIconResource, String bgColor) {
        try {
            String unityClass = GetMainActivityName(act);
            System.out.println("=============SetRepeatingNotification============" + "delay:" + delay+",rep:" + rep + ",message:" + message);
            AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(act, LocalNotification.class);
            intent.putExtra("ticker", ticker);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("id", id);
            intent.putExtra("ptype", ptype);
            intent.putExtra("color", bgColor);
            intent.putExtra("l_icon", largeIconResource);
            intent.putExtra("s_icon", smallIconResource);
            intent.putExtra("activity", unityClass);

            // First trigger is now plus delay, then every rep milliseconds; setRepeating is
            // inexact from API 19, so firings may drift.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, rep, PendingIntent.getBroadcast(act, id, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null)
            return;
        // After a reboot the alarms are gone: the remote schedule is fetched again.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            RemoteNotificationHandleService.CreateServiceByBootBroadcast(context);
            return;
        }

        // Any other intent, such as an alarm from the Set methods, goes with its extras to the
        // handler service.
        LocalNotificationBroadcastHandleService.CreateService(context, intent);
    }


    public static void CancelNotification(Context act, int id) {
        System.out.println("=============CancelNotification============" + "id:" + id);
        try {
            AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(act, LocalNotification.class);
            // FLAG_NO_CREATE returns null when nothing is pending for this id, so cancelling an
            // unscheduled id does nothing. Extras are not part of PendingIntent matching, so this
            // bare intent finds alarms set with any extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(act, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

            if (pendingIntent != null) {
                am.cancel(pendingIntent);
                // Cancelling the PendingIntent as well lets the next getBroadcast for this id
                // create a fresh one carrying new extras.
                pendingIntent.cancel();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public static void CreateNotification(Context act, int id, String title){
        try {
            // Channels exist only from API 26, so earlier releases skip this. The id as a string
            // becomes the channel id and title becomes its visible name.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(String.valueOf(id), title, NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void CancelAll(Activity act) {
        try {
            System.out.println("=============SetNotification=====CancelAll=======");
            NotificationManager notificationManager = (NotificationManager)act.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app is showing; scheduled alarms are left in place.
            notificationManager.cancelAll();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private static String GetMainActivityName(Context cxt) {
        // Lists launcher activities and stops at the first one whose package is this app's; with
        // an empty list the fixed default name is returned.
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> resolveInfos = cxt.getPackageManager().queryIntentActivities(intent, 0);
        String ownPackageName = cxt.getPackageName();
        String launcherActivityName = "com.xl.activity.MainActivity";
        for (int i = 0; i < resolveInfos.size(); i++)
        {
            launcherActivityName = resolveInfos.get(i).activityInfo.name;
            String packageName = resolveInfos.get(i).activityInfo.packageName;
            if (packageName.equals(ownPackageName))
            {
                break;
            }
        }
        return launcherActivityName;
    }
}
