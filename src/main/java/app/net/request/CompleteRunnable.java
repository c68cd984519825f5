package app.net.request;

/**
 * Calls onFinish. RetryTaskRunner posts it before SuccessRunnable.
 */
public class CompleteRunnable implements Runnable {

    public final ResultHandler owner;

    public CompleteRunnable(ResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            ResultHandler handler = this.owner;
            handler.onFinish(handler.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
