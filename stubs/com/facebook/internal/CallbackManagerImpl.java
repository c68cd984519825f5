// Stand-in for Facebook Login (see the shared sign-in screen signin.SignInActivity).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

    /** Request codes the SDK's own activities are started with. */
    public enum RequestCodeOffset {
        Login;

        public int toRequestCode() {
            // Request codes here start at 1338; the SDK adds the ordinal to its configurable
            // callback offset, 64206 by default.
            return 1338 + ordinal();
        }
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    /** A later registration for the same request code replaces the earlier one. */
    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
