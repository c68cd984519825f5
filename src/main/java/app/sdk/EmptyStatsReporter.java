/*
 * SdkMarker with no members, set as the login session's stats reporter during platform
 * initialization.
 */
package app.sdk;

import app.account.auth.SdkMarker;

public final class EmptyStatsReporter implements SdkMarker {
}
