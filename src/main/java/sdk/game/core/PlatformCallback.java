/*
 * Base for message receivers: onResult and onInitResult both forward their JSON string unchanged
 * to the one abstract onMessage. A subclass therefore overrides only onMessage and gets every kind
 * of delivery.
 */
package sdk.game.core;

/**
 * A message from the platform core to whoever waits for it, as a JSON string such as
 * {"init_state":1} or {"state_code":1021}. Subclasses handle it in onMessage; onResult and
 * onInitResult are the names the senders use for the same delivery.
 */
public abstract class PlatformCallback {

    public abstract void onMessage(String data);

    public void onResult(String data) {
        onMessage(data);
    }

    public void onInitResult(String data) {
        onMessage(data);
    }
}
