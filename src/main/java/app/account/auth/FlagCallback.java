package app.account.auth;

import com.baidu.platformsdk.ICallback;

/**
 * Its onCallback changes no state, so every result it receives is dropped.
 */
public class FlagCallback<T> implements ICallback<T> {

    public boolean flag;

    @Override
    public void onCallback(int resultCode, String resultMsg, T extra) {
        boolean currentFlag = this.flag;
    }
}
