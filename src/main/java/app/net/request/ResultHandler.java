/*
 * Base listener for RetryTaskRunner: it holds an application context and a Handler on the main
 * looper, to which the runner posts its Start, Success, Finish and Fail runnables.
 */
package app.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class ResultHandler implements Cancelable {

    public Context context;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ResultHandler(Context context) {
        // Stores the application context rather than the one passed in.
        this.context = context.getApplicationContext();
    }

    public void onStart(Context context) {

    }

    public abstract void onError(Context context, int errorCode, String errorMessage);

    public abstract void onSuccess(Context context);

    public abstract void onFinish(Context context);
}
