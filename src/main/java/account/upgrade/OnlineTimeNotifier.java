/*
 * A Runnable that hands one time value, captured at construction, to the session manager's
 * signCallback. signCallback must be non-null when run is called.
 */
package account.upgrade;

/**
 * Passes value to signCallback as a Long, with code 0 and an empty message. signCallback is read
 * when run is called.
 */
public class OnlineTimeNotifier implements Runnable {

    public final LoginSessionManager manager;
    public final long value;

    public OnlineTimeNotifier(LoginSessionManager loginSessionManager, long value) {
        super();
        this.manager = loginSessionManager;
        this.value = value;
    }

    public void run() {
        this.manager.signCallback.onCallback(0, "", Long.valueOf(this.value));
    }
}
