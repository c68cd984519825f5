/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package app.account.auth;

public interface SdkMarker {
}
