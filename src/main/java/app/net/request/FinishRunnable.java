/*
 * Wraps a ResultHandler's onFinish call, with its stored application context, in a Runnable meant
 * for the handler's main-thread Handler.
 */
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
        // Exceptions from onFinish are printed and swallowed.
        try {
            ResultHandler handler = this.owner;
            handler.onFinish(handler.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
