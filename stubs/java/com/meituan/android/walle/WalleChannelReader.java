/* Stand-in for the Walle channel reader (com.meituan.android.walle), not served on Maven Central: only the members this app calls. */
package com.meituan.android.walle;

import android.content.Context;

/** Reads the channel written into the APK's signing block; this build writes none. */
public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /** Null: the APK carries no channel. */
    public static String getChannel(Context context) {
        return null;
    }
}
