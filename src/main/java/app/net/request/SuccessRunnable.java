/*
 * Lets a ResultHandler's onSuccess run from a Handler or executor, with the handler's own context.
 * Any exception is printed and swallowed, so it never reaches the thread that runs it.
 */
package app.net.request;

/**
 * Calls onSuccess. For RequestHandler, that is what sends the request.
 */
public class SuccessRunnable implements Runnable {

    public final ResultHandler owner;

    public SuccessRunnable(ResultHandler owner) {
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
