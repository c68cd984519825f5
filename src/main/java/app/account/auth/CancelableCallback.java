/*
 * An ICallback for any result type: onCallback has an empty body, and there is a public cancelled
 * flag.
 */
package app.account.auth;

import com.baidu.platformsdk.ICallback;

/**
 * Its onCallback changes no state, so every result it receives is dropped.
 */
public class CancelableCallback<T> implements ICallback<T> {

    public boolean cancelled;

    @Override
    public void onCallback(int resultCode, String resultMsg, T extra) {
    }
}
