/* Stand-in for the ByteDance Hume channel SDK (com.bytedance.hume.readapk), not served on Maven Central: only the members this app calls. */
package com.bytedance.hume.readapk;

import android.content.Context;

/** Reads the sub-channel written into the APK; this build writes none. */
public final class HumeSDK {

    private HumeSDK() {
    }

    /** Null: the APK carries no sub-channel. */
    public static String getChannel(Context context) {
        return null;
    }
}
