/*
 * Interface with no methods, handed to RegPhoneController's constructor.
 */
package account.upgrade;

public interface ControllerCallback {
}
