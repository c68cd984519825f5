/*
 * ICallback that ignores every result; the constructor argument is not kept.
 */
package sdk.game.core;

import com.baidu.platformsdk.ICallback;

/**
 * 空回调
 */
public class NullCallback implements ICallback {
    public NullCallback(GameSdk core) {
    }

    @Override
    public void onCallback(int code, String message, Object data) {

    }
}
