/*
 * Schedules local notifications through WorkManager and cancels them again. Each scheduling call
 * packs the texts, icon and colour resource names, id, ptype and the launcher activity's class
 * name into a Data object under keys such as "title", "s_icon" and "activity".
 * LocalNotificationWorker reads this data back when the delay runs out. Requests are tagged with
 * the decimal string of id, so CancelNotification can drop them by that tag, while CancelAll drops
 * every request WorkManager holds.
 */
package com.melvovo.starutil.func;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalNotification2 {

    /**
     * 创建本地推送通知 SetNotification
     */
    public static void SetNotification(Context act, int id, int ptype, long delayMs, String title,
                                       String message, String largeIconResource, String smallIconResource, String bgColor, String push_bg) {
        try {

            // Cancelling by the same tag first makes a new call with an existing id replace the
            // pending notification rather than add a second one.
            CancelNotification(act, id);

            String unityClass = GetMainActivityName(act);
            System.out.println("=============SetNotification============" + "id:" + id + ",ptype:" + ptype  + ",delayMs:" + delayMs + ",title:" + title + ",message:" + message + ",largeIconResource:" + largeIconResource + ",smallIconResource:" + smallIconResource + ",bgColor:" + bgColor + ",push_bg:" + push_bg + ",unityClass:" + unityClass);

            Data inputData = new Data.Builder().putString("title", title)
                    .putString("message", message)
                    .putInt("id", id)
                    .putInt("ptype", ptype)
                    .putString("color", bgColor)
                    .putString("l_icon", largeIconResource)
                    .putString("s_icon", smallIconResource)
                    .putString("push_bg", push_bg)
                    .putString("activity", unityClass)
                    .build();

            // The id becomes the tag, e.g. id 7 gives tag "7"; the worker also posts with id 7, so
            // a later notification with that id replaces the one shown.
            OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(LocalNotificationWorker.class)
                    .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                    .setInputData(inputData)
                    .addTag(String.valueOf(id))
                    .build();
            // Any failure here, including one from building the request, is only printed, so
            // callers get no sign that nothing was scheduled.
            WorkManager.getInstance().enqueue(work);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 创建本地循环推送通知 SetRepeatingNotification
     */
    public static void SetRepeatingNotification(Context act, int id, int ptype, long delayMs, String title, String message, long rep,
                                                String largeIconResource, String smallIconResource, String bgColor, String push_bg) {
        try {
            // Nothing pending under this id is cancelled first, so two calls with the same id
            // leave two periodic requests queued under one tag.
            String unityClass = GetMainActivityName(act);

            System.out.println("=============SetRepeatingNotification============" + "delayMs:" + delayMs + ",rep:" + rep + ",message:" + message);

            Data inputData = new Data.Builder().putString("title", title)
                    .putString("message", message)
                    .putInt("id", id)
                    .putInt("ptype", ptype)
                    .putString("color", bgColor)
                    .putString("l_icon", largeIconResource)
                    .putString("s_icon", smallIconResource)
                    .putString("push_bg", push_bg)
                    .putString("activity", unityClass)
                    .build();

            // rep is the repeat interval in milliseconds; WorkManager raises intervals below its
            // 15-minute minimum to that minimum, so rep 60000 still fires about every 15 minutes.
            PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(LocalNotificationWorker.class, rep, TimeUnit.MILLISECONDS)
                    .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                    .setInputData(inputData)
                    .addTag(String.valueOf(id))
                    .build();

            WorkManager.getInstance().enqueue(work);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 关闭本地推送通知 CancelNotification
     */
    public static void CancelNotification(Context act, int id) {

        System.out.println("=============CancelNotification============" + "id:" + id);

        try {

            // Removes one-time and periodic requests alike, since both kinds are tagged the same
            // way.
            WorkManager.getInstance().cancelAllWorkByTag(String.valueOf(id));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The worker builds its notifications on the channel named by the string of ptype, so on API
     * 26 and later a channel must exist under that string; the ptype value is what belongs in id
     * here, and title becomes the channel name users see.
     */
    public static void CreateNotification(Context act, int id, String title) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) act
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(String.valueOf(id), title,
                        NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 取消所有后台执行的通知
     */
    public static void CancelAll(Activity act) {
        try {

            System.out.println("=============SetNotification=====" + "CancelAll" + "=======");
            WorkManager.getInstance().cancelAllWork();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Queries every activity that answers MAIN with the LAUNCHER category and returns the first
     * one in this package. If none matches, the name of the last entry examined is returned, or
     * the built-in default when the query finds nothing.
     */
    private static String GetMainActivityName(Context cxt) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = cxt.getPackageManager().queryIntentActivities(intent, 0);
        String ownPackageName = cxt.getPackageName();
        String launcherActivityName = "com.xl.activity.MainActivity";
        for (int i = 0; i < resolveInfos.size(); i++) {
            launcherActivityName = resolveInfos.get(i).activityInfo.name;
            String packageName = resolveInfos.get(i).activityInfo.packageName;
            if (packageName.equals(ownPackageName)) {
                return launcherActivityName;
            }
        }

        return launcherActivityName;
    }
}
