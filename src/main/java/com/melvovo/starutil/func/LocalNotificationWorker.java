/*
 * Runs when a request from LocalNotification2 comes due and posts one notification built from the
 * request's input data. Tapping it opens the activity whose class name was stored under
 * "activity"; the ptype string is the channel and id is the notification id. Icon and colour
 * values arrive as resource names and a colour string and are resolved here against the app's own
 * package.
 */
package com.melvovo.starutil.func;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.xl.utils.ResourceManager;

public class LocalNotificationWorker extends Worker {
    public LocalNotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Log.i("LocalNotificationWorker", "LocalNotificationBroadcastHandleService onStartJob");
        try {
            Context context = this.getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            String title = getInputData().getString("title");
            String message = getInputData().getString("message");
            String s_icon = getInputData().getString("s_icon");
            String l_icon = getInputData().getString("l_icon");
            String color = getInputData().getString("color");
            String unityClass = getInputData().getString("activity");
            String push_bg = getInputData().getString("push_bg");
            // Both numbers fall back to 0 when absent, so such requests share notification id 0
            // and channel "0".
            int id = getInputData().getInt("id", 0);
            int ptype = getInputData().getInt("ptype", 0);

            System.out
                    .println("=============" + "LocalNotificationWorker" + "=====" + "onReceive" + "=======" + "message:" + message);

            Resources res = context.getResources();
            Class<?> unityClassActivity = null;

            try {
                unityClassActivity = Class.forName(unityClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // 开启一个Activity
            Intent notificationIntent = new Intent(context, unityClassActivity);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, String.valueOf(ptype));
            // 点击消息的动作
            builder.setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true)
                    .setContentTitle(title).setContentText(message).setChannelId(String.valueOf(ptype));

            // A non-empty push_bg switches to the custom layout "push_bg". Its label and message
            // views are filled from title and message, and its background image view gets the
            // drawable named by push_bg.
            if (!TextUtils.isEmpty(push_bg)) {
                RemoteViews v = new RemoteViews(context.getPackageName(), res.getIdentifier("push_bg", "layout", context.getPackageName()));
                v.setTextViewText(res.getIdentifier("tv_push_label", "id", context.getPackageName()), title);
                v.setTextViewText(res.getIdentifier("tv_push_message", "id", context.getPackageName()), message);
                v.setImageViewResource(ResourceManager.getIdByName(context, "id", "tv_push_bg"), ResourceManager.getIdByName(context, "drawable",push_bg));
                builder.setContent(v);
            }
                if (!TextUtils.isEmpty(s_icon)) {
                    // getIdentifier returns 0 when no resource matches, so the name is tried in
                    // mipmap first and then in drawable; e.g. "ic_push" present only as a drawable
                    // yields that drawable's id.
                    int s = res.getIdentifier(s_icon, "mipmap", context.getPackageName());
                    s = ((s == 0) ? res.getIdentifier(s_icon, "drawable", context.getPackageName()) : s);
                    builder.setSmallIcon(s);
                }

                if (!TextUtils.isEmpty(l_icon)) {
                    int l = res.getIdentifier(l_icon, "mipmap", context.getPackageName());
                    l = ((l == 0) ? res.getIdentifier(l_icon, "drawable", context.getPackageName()) : l);
                    Bitmap LargeIcon = BitmapFactory.decodeResource(res, l);
                    builder.setLargeIcon(LargeIcon);
                }

                if (Build.VERSION.SDK_INT >= 21 && !TextUtils.isEmpty(color)) {
                    // Color.parseColor accepts forms such as "#FF8800" and throws on anything
                    // else; the outer catch then skips posting this notification.
                    builder.setColor(Color.parseColor(color));
                }
            Notification notification = builder.build();
            // Posting with an id already on screen replaces that notification.
            notificationManager.notify(id, notification);


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Success is returned even after an exception, so WorkManager never retries a failed post;
        // a periodic request simply runs again at its next interval.
        return Result.success();
    }



}
