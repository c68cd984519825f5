/*
 * Declares the login listener interface, which has no methods.
 */
package auth.login;

public interface LoginListener {
}
