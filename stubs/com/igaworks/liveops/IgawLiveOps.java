// Stand-in for the IGAWorks SDK (IgawCommon / Adbrix / LiveOps jars), not on Maven. There is no
// LiveOps server here, so no popup resource is ever received.
package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.IgawCommon;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

public class IgawLiveOps {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
        IgawCommon.record("liveops_initialize");
    }

    public static void resume(Activity activity) {
        IgawCommon.record("liveops_resume " + activity.getClass().getName());
    }

    /** Answers on the main thread: false, since popup resources come only from the LiveOps server. */
    public static void requestPopupResource(Context context, final LiveOpsPopupResourceEventListener listener) {
        IgawCommon.record("liveops_request_popup initialized=" + initialized);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveResource(false);
            }
        });
    }
}
