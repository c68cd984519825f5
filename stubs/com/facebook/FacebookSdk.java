// Stand-in for the Facebook SDK app events (com.facebook.android:facebook-core): served as an AAR,
// but it needs its own manifest, resources and a chain of further AARs this build does not merge.
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

/** The SDK's process-wide settings, read by AppEventsLogger. */
public final class FacebookSdk {
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);
    private static boolean autoLogAppEventsEnabled;
    private static boolean debugEnabled;

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (loggingBehaviors) {
            loggingBehaviors.add(behavior);
        }
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /** True when the behaviour was added, or debug is on. */
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        synchronized (loggingBehaviors) {
            // Either condition turns logging on here; the Facebook SDK logs a behaviour only when
            // debug is on and the behaviour was added.
            return debugEnabled || loggingBehaviors.contains(behavior);
        }
    }
}
