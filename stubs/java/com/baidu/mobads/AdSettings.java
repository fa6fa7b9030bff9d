/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads), not served on Maven Central: only the members this app calls. */
package com.baidu.mobads;

/** Global settings of the SDK. */
public final class AdSettings {

    private static volatile boolean supportHttps = true;

    private AdSettings() {
    }

    public static void setSupportHttps(boolean support) {
        supportHttps = support;
    }
}
