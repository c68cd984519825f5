package app.net.request;

/**
 * Calls onSuccess. For RequestHandler, that is what sends the request.
 */
public class FinishRunnable implements Runnable {

    public final ResultHandler owner;

    public FinishRunnable(ResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            ResultHandler handler = this.owner;
            handler.onSuccess(handler.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
