/* Stand-in for the MSA OAID SDK (com.bun), not served on Maven Central: only the members this app calls. */
package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Asks the device for its OAID. This stand-in answers as the SDK does on a device without OAID
 * support: the listener is told "not supported" with a supplier whose OAID is empty, and the
 * device-not-supported code is returned.
 */
public final class MdidSdkHelper {

    /** Result code: the device does not support OAID. */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn,
                              com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, new com.bun.miitmdid.interfaces.IdSupplier() {
                @Override
                public String getOAID() {
                    return "";
                }
            });
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }

    public static int InitSdk(Context context, boolean isLogOn,
                              com.bun.supplier.IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, new com.bun.supplier.IdSupplier() {
                @Override
                public String getOAID() {
                    return "";
                }
            });
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
