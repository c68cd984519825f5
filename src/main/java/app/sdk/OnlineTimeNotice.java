/*
 * Shows a long toast built from a string resource and the played time. Any nonzero code or a null
 * value shows nothing.
 */
package app.sdk;

import android.content.Context;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;

import app.res.SdkHelper;

/**
 * LoginSessionManager.signCallback: the heartbeat's answer asked for the online-time notice
 * (quitDialog); the player is told how long they have played, in minutes.
 */
public class OnlineTimeNotice implements ICallback<Long> {
    public final Context context;

    public OnlineTimeNotice(Context context) {
        this.context = context;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, Long onlineMillis) {
        if (resultCode != 0 || onlineMillis == null) {
            return;
        }
        String text = context.getString(SdkHelper.resolveResourceId(context, "bdp_online_time_notice", "string"),
                onlineMillis / 60000L);
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
