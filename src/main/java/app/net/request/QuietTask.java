/*
 * ResultHandler base whose start, finish and final cancel do nothing, leaving subclasses only
 * onError and onSuccess to supply.
 */
package app.net.request;

import android.content.Context;

public abstract class QuietTask extends ResultHandler {

    public QuietTask(Context context) {
        super(context);
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onFinish(Context context) {
    }

    @Override
    public final void cancel() {
    }
}
