package account.upgrade;

import android.content.Context;

import app.common.state.RequestClient;

public final class PendingActionTask implements Runnable
{
    public final Context context;
    public PendingActionTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
        // Clears the pending action flag only if it is set; otherwise nothing changes.
        if (RequestClient.isFlagSet(this.context, RequestClient.PENDING_ACTION_FLAG))
        {
            RequestClient.clearFlag(this.context, RequestClient.PENDING_ACTION_FLAG);
        }
    }
}
