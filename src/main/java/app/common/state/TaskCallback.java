/*
 * Turns an SDK callback into the outcome of an ApiRequest. On result code -5001, the stored errno
 * and response go to the request's handleResponse; any other code fails the request with -2. In
 * both cases onCallback then delivers the request to its callback once.
 */
package app.common.state;

import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;

import org.json.JSONObject;

import app.sdk.ResourceUtil;

public class TaskCallback implements ICallback {
    public final int errno;
    public final JSONObject response;
    public final String fallbackMessage;
    public final ApiRequest request;

    public TaskCallback(ApiRequest request, int errno, JSONObject response, String fallbackMessage) {
        this.request = request;
        this.errno = errno;
        this.response = response;
        this.fallbackMessage = fallbackMessage;
    }

    @Override
    public void onCallback(int resultCode, String resultMessage, Object resultData) {
        // 用户取消了, 认为登录取消, code = -2
        String logMessage = "cannel dialog" + resultMessage;
        Pair<String, Void> result = null;
        if (resultCode == -5001) {
            // 用户登录了
            result = new Pair<String, Void>(null, null);
            if (!request.handleResponse(request.account, errno,
                    result, response)) {
                request.setError(-2, result.first);
            } else {
                // A non-empty fallbackMessage takes precedence over result.first.
                String message = !TextUtils.isEmpty(fallbackMessage) ? fallbackMessage : result.first;
                request.resultCode = errno;
                request.resultMessage = ResourceUtil.decodeUnicode(message);
                request.resultData = result.second;
            }
        } else {
            request.setError(-2, "");
        }

        request.deliver(request.callback);
    }
}
