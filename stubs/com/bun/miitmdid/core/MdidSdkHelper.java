// Stand-in for the MSA OAID SDK (msa_mdid AAR of the Mobile Security Alliance), not on Maven.
// The vendor services that hand out the OAID are not on this device, so the id is derived from the
// device's ANDROID_ID: stable for the device, absent when the device has none.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    /** Returned when the listener got an answer. */
    public static final int RESULT_OK = 0;
    /** Returned when the device gives no id to derive the OAID from. */
    public static final int RESULT_NO_SUPPORT = 1;

    /**
     * Reads the ids and hands them to the listener before returning. Returns RESULT_OK or
     * RESULT_NO_SUPPORT; the listener is told either way.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = TextUtils.isEmpty(androidId) ? null
                : UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        if (isLogOn) {
            Log.i("MdidSdkHelper", "OAID " + (oaid == null ? "not supported" : oaid));
        }
        IdSupplier supplier = new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        };
        if (listener != null) {
            listener.OnSupport(oaid != null, supplier);
        }
        return oaid != null ? RESULT_OK : RESULT_NO_SUPPORT;
    }
}
