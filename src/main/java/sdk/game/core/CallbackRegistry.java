/*
 * Process-wide id counter and an id-to-PlatformCallback map, both usable from several threads: the
 * counter is atomic and the map is synchronized.
 */
package sdk.game.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class CallbackRegistry {
    public static AtomicLong nextId = new AtomicLong(518630185893888L);
    public static Map<Long, PlatformCallback> callbacks = Collections.synchronizedMap(new HashMap<Long, PlatformCallback>());
}
