/*
 * One process-wide PlatformCallback in a public static field; it starts null, and each assignment
 * replaces the previous receiver.
 */
package sdk.game.core;

/**
 * Holds the receiver of the init message ({"init_state":1}); SdkHelper.initSdk sets it to the
 * PlatformInitializer and then delivers to it.
 */
public class InitCallbackHolder {
    public static PlatformCallback callback;
}
