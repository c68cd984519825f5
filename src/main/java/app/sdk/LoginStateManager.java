/*
 * Tracks Baidu session state through one LoginStateManager singleton. Its RefreshScheduler owns
 * two SessionListener monitors and is their StateHandler. When a monitor reports an invalid
 * session, the scheduler posts work to the main thread. That work refreshes the other monitors,
 * broadcasts a request to close the Baidu screens, turns off auto-login and then calls the
 * optional InvalidPassportListener. The listener turns the monitor's message into a localized text
 * for the game's IResponse. Repeat reports within 3000 ms of the last handled one are dropped.
 */
package app.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import account.upgrade.LoginSessionManager;

import com.baidu.gamesdk.IResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 感知 Baidu session 的状态及变化的一些动作
 */
public class LoginStateManager {
    /** 单例 */
    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, with every field null. context must be
         * assigned before a RefreshScheduler is built, because its constructor hands getContext()
         * to both monitors.
         */
        public static LoginStateManager instance = new LoginStateManager();
    }

    /** 用于监测session过期或无效的回调 */
    public InvalidPassportListener invalidPassportListener;

    /** 监控并感知session状态的组件 */
    public RefreshScheduler refresher;

    public String tag;

    public Context getContext() {
        return context;
    }

    public Context context;

    /** 管理感知session状态的对象，目前为EmptySessionListener与OPlatformStateHandler。
     * 收到失效通知时刷新其余对象、关闭百度界面并回调InvalidPassportListener，3秒内只处理一次。*/
    public static class RefreshScheduler implements StateHandler {
        /** 上次处理的时间，防止频繁刷新 */
        public long lastRefreshTime;

        /**
         * Holds exactly the two monitors added in the constructor, in order: the empty-session
         * monitor first, then the OPlatform handler. Each receives this scheduler.
         */
        public List<SessionListener> listeners = new ArrayList<SessionListener>(2);
        public LoginStateManager owner;
        public Handler mainHandler = new Handler(Looper.getMainLooper());

        public RefreshScheduler(LoginStateManager owner) {
            this.owner = owner;
            listeners.add(new SessionMonitor.EmptySessionListener(owner.getContext(), this));
            listeners.add(new OPlatformStateHandler(owner.getContext(), this));
            // Starting 3000 ms in the past lets the first report through at once. Built at 10000
            // ms, the value is 7000, so a task at 10001 sees 3001 and runs. A later task at 12000
            // sees 1999 and returns.
            lastRefreshTime = SystemClock.elapsedRealtime() - 3000;
        }

        @Override
        public void handle(Context ctx, SessionListener caller) {
            // ctx is ignored. Because the task runs on the main looper, lastRefreshTime is only
            // read and written on one thread, whichever thread the monitor reported from.
            mainHandler.post(new InvalidateTask(caller));
        }

        /** 设置所有监听器激活状况 */
        public void setAllEnabled(boolean enabled) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).setEnabled(enabled);
            }
        }

        /** 在主线程中处理session失效 */
        public class InvalidateTask implements Runnable {
            public SessionListener caller;

            @Override
            public void run() {
                long now = SystemClock.elapsedRealtime();

                // 时间间隔内则不执行
                if (now - lastRefreshTime < 3000) {
                    return;
                }
                // Stamped before the refreshes. If a refresh leads to another handle call, that
                // posted task runs later, falls inside the 3000 ms window and is dropped.
                lastRefreshTime = now;

                for (int i = 0; i < listeners.size(); i++) {
                    SessionListener listener = listeners.get(i);
                    // The monitor that reported the failure is not refreshed; only the others are.
                    if (listener != caller) {
                        listener.refresh();
                    }
                }

                // 通知百度sdk关闭所有界面
                Intent intent = new Intent();
                intent.setAction("com.baidu.platform.close");
                owner.context.sendBroadcast(intent);

                // 关闭自动登录功能
                LoginSessionManager.setAutoLoginEnabled(owner.getContext(), false);

                // 回调
                if (owner.invalidPassportListener != null) {
                    owner.invalidPassportListener.handle(owner.getContext(), caller);
                }
            }

            public InvalidateTask(SessionListener caller) {
                this.caller = caller;
            }
        }
    }

    /** 实现感知session状态的默认的回调 */
    public static class InvalidPassportListener implements StateHandler {
        /** 数据回调接口 */
        public IResponse<Void> callback;
        /** 激活状态，为false时不再回调 */
        public boolean enabled = true;

        public InvalidPassportListener(IResponse<Void> callback) {
            this.callback = callback;
        }

        @Override
        public void handle(Context ctx, final SessionListener sessionListener) {
            if (enabled && callback != null) {
                // A null message becomes "", so the text is the localized
                // bdp_passport_invalid_passport string, a colon, and the message. For example,
                // "expired" gives "<string>:expired". It is always delivered with code 0 and null
                // data.
                String msg = sessionListener.getMessage();
                if(msg == null) msg = "";
                msg = ResourceUtil.getStringRes(ctx, "bdp_passport_invalid_passport") + ":" + msg;
                callback.onResponse(0, msg, null);
            }
        }
    }
}
