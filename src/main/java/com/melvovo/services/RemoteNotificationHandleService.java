/*
 * Fetches scheduled push content from a server and turns each entry into a delayed local
 * notification. CreateService saves the URL and channel id to shared preferences, cancels earlier
 * tagged work, and enqueues a one-time worker that needs a network connection.
 * CreateServiceByBootBroadcast enqueues again from the saved values. doWork POSTs the channel id
 * to the saved URL. The callback passes each "push_type" entry to
 * LocalNotification.CreateNotification, then schedules each "push" entry whose computed time is
 * still in the future.
 */
package com.melvovo.services;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melvovo.starutil.func.LocalNotification;
import com.xl.utils.ReqTask;
import com.xl.utils.ShareData;
import com.xl.utils.StarUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(21)
public class RemoteNotificationHandleService extends Worker {
    /**
     * Static, but a new instance over the same preference file is created on every use.
     */
    private static ShareData sharedata;
    private static final String PREF_NAME = "RemoteNotificationHandleService.preference";
    private Context _mCtx;

    public RemoteNotificationHandleService(
            Context context,
            WorkerParameters params) {
        super(context, params);
        System.out.println("RemoteNotificationHandleService create");
        _mCtx = context;
    }

    public static void CreateServiceByBootBroadcast(Context ctx){
        sharedata = new ShareData(ctx, PREF_NAME);
        String ip = sharedata.GetShareData("ip");
        String channelid = sharedata.GetShareData("channelid");
        // Only enqueues when both values were saved earlier and read back as non-null.
        if(ip != null && channelid != null){
            CreateService(ctx,ip,channelid);
        }
    }

    public static void CreateService(Context ctx, String remoteNotificationURL,String channelid){
        try{
            sharedata = new ShareData(ctx, PREF_NAME);
            sharedata.SetShareData("ip",remoteNotificationURL);
            sharedata.SetShareData("channelid",channelid);
            // Only this worker's earlier requests (tagged with its class name) are cancelled, not
            // the app's other WorkManager work. Exceptions here are swallowed.
            WorkManager.getInstance().cancelAllWorkByTag(RemoteNotificationHandleService.class.getName());
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();//网络状态
            WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(RemoteNotificationHandleService.class)
                    .setConstraints(constraints).build());
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        GetRemoteNotification();
        // Returns success whatever the response holds, so a failed request or parse is never
        // retried by WorkManager.
        return ListenableWorker.Result.success();
    }

    private void GetRemoteNotification(){
        sharedata = new ShareData(_mCtx, PREF_NAME);
        String pushUrl = sharedata.GetShareData("ip");
        Map<String, String> params = new HashMap<String, String>();
        // The saved channel id is the only POST parameter.
        params.put("channelid",sharedata.GetShareData("channelid"));
        ReqTask scheduleRequest = new ReqTask(new ReqTask.Delegate() {
            @Override
            public void execute(String resultJson ) {
                // A null or empty response does nothing.
                if(resultJson != null && !resultJson.equals("") ){
                    try {
                        JSONObject jo=new JSONObject(resultJson);
                        System.out.println("RemoteNotificationHandleService push_type:"+jo.optString("push_type"));
                        // The array is read as text and parsed again. If "push_type" is missing,
                        // optString gives "" and new JSONArray("") throws JSONException, which
                        // also skips the whole "push" section.
                        JSONArray push_type = new JSONArray(jo.optString("push_type"));
                        for (int i = 0; i < push_type.length(); i++) {
                            JSONObject item = push_type.optJSONObject(i);
                            LocalNotification.CreateNotification(_mCtx,item.optInt("id"),item.optString("name"));
                        }

                        // This fallback title is kept if getGameName throws.
                        String title = "消息";
                        try{
                            title = StarUtils.getGameName(_mCtx);
                        }catch (Exception e){
                        }

                        System.out.println("RemoteNotificationHandleService push:"+jo.optString("push"));
                        JSONArray push = new JSONArray(jo.optString("push"));
                        for (int i = 0; i < push.length(); i++) {
                            JSONObject item = push.optJSONObject(i);
                            // id, ptype and time hold decimal integer text; a missing or
                            // non-numeric one reads as 0, and a time of 0 is past, so dropped.
                            int id = item.optInt("id");
                            int ptype = item.optInt("ptype");
                            String content = item.optString("content");
                            long time = item.optLong("time");
                            // Type "1" means seconds after today's local midnight, so 72000 is
                            // 20:00 today. Type "2" means absolute epoch seconds. opt returns the
                            // raw value, so a numeric 1 does not equal "1" and is skipped, as is a
                            // missing type.
                            if("1".equals(item.opt("type"))){
                                System.out.println("RemoteNotificationHandleService push 1:"+item.optString("content")+" "+item.optString("time"));
                                // For example, a time of 72000 plus today's midnight M gives
                                // M+72000 seconds, which is 20:00 local time.
                                sendNotification(id,ptype,title,content,time+getTimesmorning());
                            }
                            else if("2".equals(item.opt("type"))){
                                System.out.println("RemoteNotificationHandleService push 2:"+item.optString("content")+" "+item.optString("time"));
                                sendNotification(id,ptype,title,content,time);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },params,pushUrl, "POST");
        scheduleRequest.execute();
    }

    /**获取今天凌晨的时间戳**/
    public static int getTimesmorning(){
        Calendar cal= Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set( Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return (int) (cal.getTimeInMillis()/1000);
    }

    private void sendNotification( int id,int ptype,String title, String message, long time){
        // The delay in milliseconds. For example, a time 60 s ahead of now gives t of about 60000,
        // while a zero or negative t means the moment has passed.
        long t = (time * 1000) - System.currentTimeMillis();
        System.out.println("RemoteNotificationHandleService sendNotification:"+time * 1000+" "+System.currentTimeMillis());
        if(t > 0){
            // Icon names and color are fixed here rather than taken from the response, and the
            // message is passed twice.
            LocalNotification.SetNotification(_mCtx, id, ptype,t, title, message, message, "app_icon", "star_smallicon", "#FFFFFF","");
        }
    }
}
