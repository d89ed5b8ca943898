// Stand-in for MSA OAID's MdidSdkHelper: this device offers no OAID, so InitSdk tells the
// listener "not supported" with no supplier (the caller then uses ANDROID_ID) and returns the
// code -1 (device not supported).
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    private static final int DEVICE_NOT_SUPPORTED = -1;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return DEVICE_NOT_SUPPORTED;
    }
}
