// Stand-in for the MoPub SDK (com.mopub:mopub-sdk, retired), not served here.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
