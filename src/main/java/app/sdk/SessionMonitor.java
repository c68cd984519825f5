/*
 * Holds session listener variants. EmptySessionListener is the no-op one: it keeps its context and
 * handler only as fields and reports "Empty" as its message.
 */
package app.sdk;

import android.content.Context;

/**
 * Session listeners that RefreshScheduler keeps beside OPlatformStateHandler.
 */
public class SessionMonitor {

    /**
     * A listener with no session source of its own: it never reports an invalid session, and
     * refreshing it has nothing to reload. It only keeps the enabled state the scheduler gives it.
     */
    public static class EmptySessionListener implements SessionListener {
        public final Context context;
        public final StateHandler handler;
        /**
         * Starts false and changes only through setEnabled; nothing in this class reads it.
         */
        public boolean enabled;

        public EmptySessionListener(Context context, StateHandler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void refresh() {
            // No session state of its own to reload.
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public String getMessage() {
            // A fixed text, the same for every instance.
            return "Empty";
        }
    }
}
