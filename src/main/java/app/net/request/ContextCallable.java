/*
 * Callable that, when invoked, asks the shared LoginSessionManager instance to pick an auto-login
 * entry for the context given at construction.
 */
package app.net.request;

import account.upgrade.LoginSessionManager;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ContextCallable implements Callable {

    public final Context appContext;

    public ContextCallable(Context context) {
        this.appContext = context;
    }

    @Override
    public Object call() {
        return LoginSessionManager.InstanceHolder.instance.selectAutoLoginEntry(this.appContext);
    }
}
