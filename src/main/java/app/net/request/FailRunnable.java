/*
 * Delivers an error code and message to a ResultHandler's onError on the thread that runs it,
 * using the handler's stored application context.
 */
package app.net.request;

public class FailRunnable implements Runnable {

    public final ResultHandler owner;
    public final int code;
    public final String message;

    public FailRunnable(ResultHandler owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // Exceptions from onError are printed and swallowed, not rethrown.
        try {
            ResultHandler handler = this.owner;
            handler.onError(handler.context, this.code, this.message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
