/*
 * Offsets the last server time by the monotonic time elapsed since then, so changes to the device
 * clock do not shift it. Example: a sync at 1,000,000 ms followed by 5,000 ms of elapsed time
 * gives 1,005,000.
 */
package app.common.state;

import android.os.SystemClock;

/**
 * Server clock: the server time the handshake reported and the elapsed time when it came.
 */
public final class ServerClock {
    /** Server time at the last sync, ms; 0 before any sync. */
    public static long serverTimeMillis;
    /** SystemClock.elapsedRealtime() at the last sync. */
    public static long elapsedAtSync;

    /**
     * The server's current time, or the device time before the first sync.
     */
    public static synchronized long currentTime() {
        if (serverTimeMillis == 0L) {
            return System.currentTimeMillis();
        }
        return serverTimeMillis + (SystemClock.elapsedRealtime() - elapsedAtSync);
    }
}
