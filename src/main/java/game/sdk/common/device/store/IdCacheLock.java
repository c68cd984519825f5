/*
 * Has no instances: the private constructor leaves only the class object.
 */
package game.sdk.common.device.store;

/**
 * Lock class guarding the cached device ids (DeviceIdProvider.primaryInfo / secondaryInfo).
 */
public final class IdCacheLock {
    private IdCacheLock() {
    }
}
