/*
 * Starts the request for float-window data. It records the game's callback on the GameSdk
 * singleton, then sends an OperationInfoRequest only when a Baidu user is logged in. The response
 * flows through CallbackDispatcher into FloatDataCallback, which finally calls the recorded
 * callback.
 */
package sdk.game.core;

import app.operation.OperationInfoRequest;
import app.account.auth.CallbackDispatcher;
import app.common.state.RequestClient;

import android.app.Application;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;

/**
 * 获取悬浮窗
 */
public class FloatWindowFetcher {
    /**
     * Captured once, when this class initializes.
     */
    public static GameSdk gameCore = GameSdk.getInstance();

    /**
     * 请求悬浮窗数据
     */
    public static void fetchFloatWindowData(PlatformCallback callback) {
        // Stored even when no user is logged in. In that case no request is sent and the callback
        // is not invoked here.
        gameCore.floatCallback = callback;
        // 已登录进行获取
        if (BDGameSDK.isLogined() && BDGameSDK.getLoginUser(gameCore.activity) != null) {
            // gameConfig must be non-null here.
            int orientation =  gameCore.gameConfig.orientation;

            Log.i("Changer", "获取悬浮窗数据 ： getFloatWindowData");
            Application application = gameCore.app;
            // FloatDataCallback reads floatCallback from this same GameSdk object, so the
            // assignment above must come first.
            FloatDataCallback floatDataCallback = new FloatDataCallback(gameCore);
            String accessToken = BDGameSDK.getLoginAccessToken();
            OperationInfoRequest request = new OperationInfoRequest(application);
            request.act = 200;
            request.setMode(4);
            request.accessToken = accessToken;
            request.orientation = orientation;
            new RequestClient().send(request, new CallbackDispatcher(floatDataCallback));
        }
    }
}
