package app.account.auth;

/**
 * A pending request handed to AssistActivity.setInvoker before the activity is started.
 */
public interface Request {
}
