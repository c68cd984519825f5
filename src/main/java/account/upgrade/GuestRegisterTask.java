/*
 * Runs two server requests in order on whichever thread runs this task, and sends both results to
 * RequestClient.emptyCallback.
 */
package account.upgrade;

import android.content.Context;

import app.common.state.RequestClient;

public final class GuestRegisterTask implements Runnable
{
    public final Context context;
    public GuestRegisterTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
        // A new session, then the login config, which registers a local guest with the server.
        if (RequestClient.requestWithRetry(this.context, RequestClient.emptyCallback))
        {
            // Runs only after the first request returns true; a false result ends the task without
            // any report.
            RequestClient.sendBlocking(this.context, RequestClient.emptyCallback);
        }
    }
}
