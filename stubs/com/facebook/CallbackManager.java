// Stand-in for Facebook Login (see the shared sign-in screen signin.SignInActivity).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/** Routes activity results to the login callbacks registered for their request codes. */
public interface CallbackManager {
    /** True when a registered callback took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
