// Stand-in for the IGAWorks SDK (IgawCommon / Adbrix / LiveOps jars), not on Maven.
package com.igaworks.liveops.livepopup;

public interface LiveOpsPopupResourceEventListener {
    void onReceiveResource(boolean isReceivePopupResource);
}
