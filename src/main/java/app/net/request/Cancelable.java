/*
 * Common cancel contract, implemented by ResultHandler subclasses and RetryTaskRunner.
 */
package app.net.request;

public interface Cancelable {

    void cancel();
}
