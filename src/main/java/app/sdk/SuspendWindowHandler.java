/*
 * Shows the floating window and reports the outcome. A state_code of 1021 gives the callback 0,
 * while a message that cannot be parsed, or any other code, counts as a failure. The first failure
 * with a callback present fetches the float window data again through this handler. A later
 * failure reports -10 and enqueues a PerfTag.
 */
package app.sdk;

import android.content.Context;
import android.util.Log;

import com.baidu.gamesdk.IResponse;

import org.json.JSONObject;

import app.report.tags.PerfTag;
import app.report.tags.TagManager;
import sdk.game.core.FloatWindowFetcher;
import sdk.game.core.PlatformCallback;

public class SuspendWindowHandler extends PlatformCallback {

    public IResponse<Void> callback;
    public Context context = null;
    /**
     * Counts failures over the handler's whole life and is never reset, not even after a success.
     */
    public int failCount = 0;

    public SuspendWindowHandler(Context context, IResponse<Void> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onMessage(String data) {
        int value = 0;
        try {
            value = new JSONObject(data).getInt("state_code");
        } catch (Exception e) {
            e.printStackTrace();

            String msg = ResourceUtil.getStringRes(this.context,"bd_game_login_suspend_window_fail");
            notifyFail(msg);
            return;
        }

        switch (value) {
            case 1021:
                Log.i("BDGameSDK", "ShowSuspendWindonw Success");
                if (SuspendWindowHandler.this.callback != null) {
                    SuspendWindowHandler.this.callback.onResponse(0, null, null);
                }
                break;
            default:
                String msg = ResourceUtil.getStringRes(this.context,"bd_game_login_suspend_window_fail");
                notifyFail(msg);
                break;
        }
    }

    public final void notifyFail(String msg) {
        this.failCount += 1;
        Log.i("BDGameSDK", "ShowSuspendWindonw Fail " + this.failCount);
        // For example, the first failure makes failCount 1 < 2, so it refetches; the second makes
        // it 2 and reports -10. Without a callback there is no retry, only the tag.
        boolean needRetry = this.callback != null && this.failCount < 2;//是否需要重新拉取

        if (!needRetry) {
            if (this.callback != null) {
                this.callback.onResponse(-10, msg, null);
            }
            int mode = SdkConstants.mode;
            TagManager.enqueue(context, new PerfTag(46));
        } else {
            FloatWindowFetcher.fetchFloatWindowData(this);
        }
    }

}
