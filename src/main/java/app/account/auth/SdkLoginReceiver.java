/*
 * Broadcast receiver for the platform login intent. On a matching action it reads result_code,
 * which defaults to -1001 when absent, and result_desc, then passes them with null data to each
 * registered callback in list order.
 */
package app.account.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.platformsdk.ICallback;

import java.util.List;

//sdk登录状态接收器
public class SdkLoginReceiver extends BroadcastReceiver {

    public Context appContext;
    /**
     * Null until a list is assigned; a null or empty list makes onReceive do nothing.
     */
    public List<ICallback<Void>> callbacks = null;

    public SdkLoginReceiver(Context context) {
        // Keeps only the application context, not the context passed in.
        appContext = context.getApplicationContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GameService", "onReceive brocastLogout");
        String action = intent.getAction();
        if ("com.baidu.platformsdk.intent.login".equals(action)) {
            if (callbacks != null && callbacks.size() > 0) {
                int code = intent.getIntExtra("result_code", -1001);
                String descr = intent.getStringExtra("result_desc");
                ICallback<Void> cb;
                for (int i = 0; i < callbacks.size(); i++) {
                    cb = callbacks.get(i);
                    // Each callback is guarded on its own, so an exception from one is printed and
                    // the rest still run.
                    try {
                        cb.onCallback(code, descr, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
