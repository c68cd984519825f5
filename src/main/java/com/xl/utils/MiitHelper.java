/*
 * Asks MdidSdkHelper for the device identifiers, with itself as the listener, and passes whatever
 * supplier comes back to the given updater.
 */
package com.xl.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Reads the device's OAID through the MSA SDK and hands the supplier to the updater.
 */
public class MiitHelper implements IIdentifierListener {
    private static final String TAG = "MiitHelper";

    public interface AppIdsUpdater {
        void OnIdsAvalid(boolean isSupport, IdSupplier _supplier);
    }

    private final AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    /** The answer may come before or after this returns, as the SDK decides. */
    public void getDeviceIds(Context cxt) {
        // The return code is only logged, and nothing here acts on it.
        int code = MdidSdkHelper.InitSdk(cxt, true, this);
        Log.d(TAG, "InitSdk returned " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        Log.d(TAG, "OAID supported: " + isSupport);
        // A null updater is allowed. The supplier is passed on even when isSupport is false.
        if (_listener != null) {
            _listener.OnIdsAvalid(isSupport, _supplier);
        }
    }
}
