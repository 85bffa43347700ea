// Stand-in for the MIIT device identifier SDK (the OAID service of the phone makers cannot be had here).
// Decision: the OAID is derived from the device's ANDROID_ID (a name-based UUID of it: stable on the device,
// and not the ANDROID_ID itself). A device without an ANDROID_ID reports
// "not supported" with a null OAID. The listener is called on the calling thread before InitSdk returns.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    /** The identifier was delivered to the listener as supported. */
    public static final int INIT_OK = 0;
    /** The device gives no identifier; the listener was told "not supported". */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1;

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = TextUtils.isEmpty(androidId) ? null
                : UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return oaid != null;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        };
        listener.OnSupport(supplier.isSupported(), supplier);
        return oaid != null ? INIT_OK : INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
