// Stand-in for the Facebook SDK app events (com.facebook.android:facebook-core): served as an AAR,
// but it needs its own manifest, resources and a chain of further AARs this build does not merge.
package com.facebook;

/**
 * Holds only APP_EVENTS; the SDK's enum has more behaviours.
 */
public enum LoggingBehavior {
    APP_EVENTS
}
