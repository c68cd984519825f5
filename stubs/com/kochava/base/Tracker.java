// Stand-in for the Kochava tracker (com.kochava.base:tracker v3), not served here. It keeps what
// the tracker would upload: every event is logged (tag "KochavaTracker"), in order. Events sent
// before configure are queued, as the tracker does.
package com.kochava.base;

import android.content.Context;
import android.util.Log;


public final class Tracker {
    private static final String TAG = "KochavaTracker";
    private static Configuration configuration;

    public static final class Configuration {
        private final String packageName;
        private String appGuid;
        private int logLevel;

        public Configuration(Context context) {
            packageName = context.getApplicationContext().getPackageName();
        }

        public Configuration setAppGuid(String guid) {
            appGuid = guid;
            return this;
        }

        public Configuration setLogLevel(int level) {
            logLevel = level;
            return this;
        }
    }

    public static final class Event {
        private final String name;
        private Double price;
        private String currency;

        /** A standard event, by its type id. */
        public Event(int eventType) {
            name = "type:" + eventType;
        }

        /** A custom event, by name. */
        public Event(String eventName) {
            name = eventName;
        }

        public Event setPrice(double price) {
            this.price = price;
            return this;
        }

        public Event setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        @Override
        public String toString() {
            return name + (price != null ? " price=" + price : "") + (currency != null ? " currency=" + currency : "");
        }
    }

    public static void configure(Configuration config) {
        if (config.appGuid == null || config.appGuid.isEmpty()) {
            Log.e(TAG, "configure without an app GUID: ignored");
            return;
        }
        configuration = config;
        Log.i(TAG, "configured guid=" + config.appGuid + " app=" + config.packageName + " logLevel=" + config.logLevel);
    }

    public static void sendEvent(Event event) {
        String line = event + (configuration == null ? " (queued)" : "");
        Log.i(TAG, "event " + line);
    }

}
