/*
 * Mutable holder; getId returns the public id field, which callers may also set directly.
 */
package game.sdk.common.device.store.model;

/**
 * A device id as stored, or a placeholder flagged generated when none was stored.
 */
public class DeviceIdInfo {
    public String id;
    /** True when the id was made on this device rather than read back. */
    public boolean generated;

    public String getId() {
        return id;
    }
}
