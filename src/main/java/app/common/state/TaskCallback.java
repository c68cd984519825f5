package app.common.state;

import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;

import org.json.JSONObject;

import app.sdk.ResourceUtil;

public class TaskCallback implements ICallback {
    public final int val$resultCode;
    public final JSONObject val$response;
    public final String val$fallbackMessage;
    public final ApiRequest outer;

    public TaskCallback(ApiRequest apiRequest, int resultCode, JSONObject response, String fallbackMessage) {
        this.outer = apiRequest;
        this.val$resultCode = resultCode;
        this.val$response = response;
        this.val$fallbackMessage = fallbackMessage;
    }

    @Override
    public void onCallback(int resultCode, String resultMessage, Object resultData) {
        // 用户取消了, 认为登录取消, code = -2
        String logMessage = "cannel dialog" + resultMessage;
        Pair<String, Void> result = null;
        if (resultCode == -5001) {
            // 用户登录了
            result = new Pair<String, Void>(null, null);
            if (!outer.handleResponse(outer.task, val$resultCode,
                    result, val$response)) {
                outer.setError(-2, result.first);
            } else {
                String message = !TextUtils.isEmpty(val$fallbackMessage) ? val$fallbackMessage : result.first;
                outer.resultCode = val$resultCode;
                outer.resultMessage = ResourceUtil.decodeUnicode(message);
                outer.resultData = result.second;
            }
        } else {
            outer.setError(-2, "");
        }

        outer.deliver(outer.callback);
    }
}
