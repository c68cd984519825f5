package app.net.request;

/**
 * Calls onFinish. RetryTaskRunner posts it before SuccessRunnable.
 */
public class FinishRunnable implements Runnable {

    public final ResultHandler owner;

    public FinishRunnable(ResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            this.owner.onFinish(this.owner.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
