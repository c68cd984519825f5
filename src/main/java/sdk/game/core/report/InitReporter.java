/*
 * Lazily creates one process-wide instance whose constructor reads SystemClock.elapsedRealtime(),
 * so startElapsed holds the time of the first getInstance call. The synchronized getter keeps two
 * threads from building two instances.
 */
package sdk.game.core.report;

import android.os.SystemClock;

/**
 * Created on the first SDK init (SdkHelper.initSdk) and kept for the process: it marks when that
 * first init started.
 */
public class InitReporter {
    private static InitReporter instance;

    /** elapsedRealtime at the first init. */
    public final long startElapsed;

    private InitReporter() {
        startElapsed = SystemClock.elapsedRealtime();
    }

    public static synchronized InitReporter getInstance() {
        if (instance == null) {
            instance = new InitReporter();
        }
        return instance;
    }
}
