/*
 * Calls a ResultHandler's onStart with its stored context when run; RetryTaskRunner posts it only
 * when the service is disabled at execute time.
 */
package app.net.request;

public class StartRunnable implements Runnable {

    public final ResultHandler owner;

    public StartRunnable(ResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            ResultHandler handler = this.owner;
            handler.onStart(handler.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
