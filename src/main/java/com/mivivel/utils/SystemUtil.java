/*
 * Tells device makers apart by Build.MANUFACTURER, compared case-insensitively with fixed names.
 */
package com.mivivel.utils;

import android.os.Build;

public class SystemUtil {

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Huawei's Android (EMUI).
     */
    public static boolean isEMUI() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
