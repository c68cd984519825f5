// Stand-in for the MoPub SDK (com.mopub:mopub-sdk, retired), not served here.
package com.mopub.mobileads;

/**
 * MoPub's own enum has many more codes; only these three exist here.
 */
public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    NO_FILL,
    VIDEO_PLAYBACK_ERROR
}
