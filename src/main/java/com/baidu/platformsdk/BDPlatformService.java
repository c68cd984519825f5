/*
 * Started service driven by an alarm loop. Each tick checks for a session token, then sends one
 * online-time report through a retrying runner and books the next tick. A start that is not a
 * tick, or that arrives with no logged-in user, only stops this start, which breaks the loop.
 */
package com.baidu.platformsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import app.account.auth.ServiceStopCallback;
import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.common.state.KeepAliveAlarm;
import app.common.state.OnlineTimeRequest;
import app.net.request.RequestHandler;
import app.net.request.RetryTaskRunner;
import account.upgrade.LoginSessionManager;

/**
 * Keep-alive service. Each KeepAliveAlarm tick reports the logged-in user's online time
 * (OnlineTimeRequest) and sets the next tick; the service stops once the report is answered. With
 * nobody logged in the ticks end.
 */
public class BDPlatformService extends Service {

    public static final String ACTION_TICK = "com.baidu.platformsdk.BDPlatformService.tick";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String accessToken = LoginSessionManager.InstanceHolder.instance.getAccessToken();
        // stopSelf(startId) ends only this start request. No next tick is booked on this path, so
        // the alarm chain stops here.
        if (intent == null || !ACTION_TICK.equals(intent.getAction()) || TextUtils.isEmpty(accessToken)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        OnlineTimeRequest request = new OnlineTimeRequest(this, AppConfig.defaultUrl, AccountManager.ApiEndpoints.instance);
        request.setMode(4);
        request.act = OnlineTimeRequest.ACT;
        request.accessToken = accessToken;
        // ServiceStopCallback receives the report's answer. Retries stay inside RetryTaskRunner.
        new RetryTaskRunner(this, new RequestHandler<Void>(this, request, new ServiceStopCallback(this))).execute();
        // The next tick is booked at once, before the report is answered, so ticks go on whatever
        // the report's outcome.
        KeepAliveAlarm.scheduleTick(this);
        // NOT_STICKY: if the process is killed the system does not restart the service with a null
        // intent. The alarm starts it again instead.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound and is used through start commands only.
        return null;
    }
}
