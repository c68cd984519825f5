/*
 * Posts one local notification from a JobService. CreateService stores the caller's context and
 * intent in static fields and bumps the job id. It then schedules a one-shot job at least five
 * seconds out and also starts the service directly. When the job runs, onStartJob reads the title,
 * message, icons, color, target activity class, optional custom layout and channel from the stored
 * intent, then builds and posts the notification. Because the data lives in static fields, a later
 * CreateService call replaces the intent that any still-pending job will read.
 */
package com.melvovo.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.xl.utils.ResourceManager;

@TargetApi(21)
public class LocalNotificationBroadcastHandleService extends JobService{
    /**
     * Shared between the static scheduling side and onStartJob. Only the values from the most
     * recent CreateService call are kept.
     */
    private static Context _paramContext;
    private static Intent _paramIntent;
    /**
     * Each CreateService call increments this, so the first job gets id 1 and later ones get
     * distinct ids. JobScheduler replaces a pending job that has the same id.
     */
    private static int kJobId = 0;

    public static void CreateService(Context paramContext, Intent paramIntent){
        System.out.println("=============LocalNotificationBroadcastHandleService=====CreateService=======");

        _paramContext = paramContext;
        _paramIntent = paramIntent;
        // Must be incremented before getJobInfo reads it.
        kJobId++;
        // Any exception from scheduling or startService is swallowed, leaving no notification and
        // no log.
        try{
            if(Build.VERSION.SDK_INT >= 21) {
                scheduleJob(paramContext, getJobInfo(paramContext));
                Intent broadcastIntent = new Intent(paramContext, LocalNotificationBroadcastHandleService.class);
                paramContext.startService(broadcastIntent);
            }
        } catch (Exception e) {
        }
    }
    public static JobInfo getJobInfo(Context cxt) {
        JobInfo.Builder builder = new JobInfo.Builder(kJobId, new ComponentName(cxt, LocalNotificationBroadcastHandleService.class));
        // The job runs once, no sooner than 5 s later, below API 24 as well.
        builder.setMinimumLatency(5000L);//最小5秒执行
        return builder.build();
    }
    private static void scheduleJob(Context cxt, JobInfo job) {
        String TAG = "LocalNotificationBroadcastHandleService";
        Log.i(TAG, "Scheduling job");

        JobScheduler tm = (JobScheduler) cxt.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // When no scheduler is returned, the job is simply not scheduled.
        if(tm != null) {
            tm.schedule(job);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        String TAG = "LocalNotificationBroadcastHandleService";
        Log.i(TAG, "LocalNotificationBroadcastHandleService onStartJob");
        // Static fields start null in a fresh process, so this only proceeds after CreateService
        // has run in the same process. Returning false ends the job.
        if(_paramIntent == null){
            return false;
        }

        try{

            NotificationManager notificationManager = (NotificationManager) _paramContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // 获取标题、图标、消息内容等信息
            String ticker = _paramIntent.getStringExtra("ticker");
            String title = _paramIntent.getStringExtra("title");
            String message = _paramIntent.getStringExtra("message");
            String s_icon = _paramIntent.getStringExtra("s_icon");
            String l_icon = _paramIntent.getStringExtra("l_icon");
            String color = _paramIntent.getStringExtra("color");
            String unityClass = _paramIntent.getStringExtra("activity");
            String push_bg = _paramIntent.getStringExtra("push_bg");
            // The id defaults to 0. Posting again with the same id replaces the earlier
            // notification that has that id.
            int id = _paramIntent.getIntExtra("id", 0);
            // The channel id is ptype rendered as text, so 3 becomes "3".
            int ptype = _paramIntent.getIntExtra("ptype", 0);

            System.out.println("=============SetNotification=====onReceive=======message:"+message);

            Resources res = _paramContext.getResources();
            Class<?> unityClassActivity = null;
            try {
                // If the class is not found, the error is printed and execution continues with a
                // null class.
                unityClassActivity = Class.forName(unityClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent notificationIntent = new Intent(_paramContext, unityClassActivity);
            // Tapping the notification opens that activity. Request code 0 is used for every
            // notification.
            PendingIntent contentIntent = PendingIntent.getActivity(_paramContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(_paramContext,String.valueOf(ptype));

            builder.setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis()) //通知产生的时间，会在通知信息里显示
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setChannelId(String.valueOf(ptype));

            if (!TextUtils.isEmpty(push_bg)) {
                // push_bg names a drawable that is shown inside the "push_bg" layout. That layout
                // is expected to hold the views tv_push_label, tv_push_message and tv_push_bg.
                RemoteViews v = new RemoteViews(_paramContext.getPackageName(), res.getIdentifier("push_bg", "layout", _paramContext.getPackageName()));
                v.setTextViewText(res.getIdentifier("tv_push_label", "id", _paramContext.getPackageName()), title);
                v.setTextViewText(res.getIdentifier("tv_push_message", "id", _paramContext.getPackageName()), message);
                v.setImageViewResource(ResourceManager.getIdByName(_paramContext, "id", "tv_push_bg"), ResourceManager.getIdByName(_paramContext, "drawable", push_bg));
                builder.setContent(v); // 布局
            }
            if (!TextUtils.isEmpty(s_icon)) {
                // getIdentifier returns 0 when nothing matches, so a name missing from mipmap is
                // looked up again in drawable.
                int s = res.getIdentifier(s_icon, "mipmap", _paramContext.getPackageName());
                s = s == 0 ? res.getIdentifier(s_icon, "drawable", _paramContext.getPackageName()) : s;
                builder.setSmallIcon(s); // 小 Icon
            }
            if (!TextUtils.isEmpty(l_icon)) {
                int l = res.getIdentifier(l_icon, "mipmap", _paramContext.getPackageName());
                l = l == 0 ? res.getIdentifier(l_icon, "drawable", _paramContext.getPackageName()) : l;
                builder.setLargeIcon(BitmapFactory.decodeResource(res, l)); // 大 Icon
            }
            if (!TextUtils.isEmpty(ticker)) {
                builder.setTicker(ticker); // 第一次弹出通知栏时 携带的文字信息
            }
            // A malformed color makes parseColor throw. The outer catch then drops the
            // notification without posting it. A missing one leaves the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(color)) {
                // 用于android 5.0 过渡
                builder.setColor(Color.parseColor(color)); // 背景 Icon
            }

            Notification notification = builder.build(); //启用通知的方法
            notificationManager.notify(id, notification);
            // Signals completion with no reschedule. The method then returns false as well.
            jobFinished( params, false);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Returns false on both success and failure, so the job is never held open or retried.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means an interrupted job is not rescheduled.
        return false;
    }
}
