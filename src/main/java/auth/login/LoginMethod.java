/*
 * Base class for providers; startLogin stores the listener, and Provider tags results.
 */
package auth.login;

public abstract class LoginMethod {
    public LoginListener listener;

    public abstract void startLogin(LoginListener listener);

    public enum Provider { FACEBOOK,  LINE, GOOGLE }
}
