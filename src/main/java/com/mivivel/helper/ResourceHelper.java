/*
 * Reads resources through the BaseApplication instance, so callers need no Context.
 */
package com.mivivel.helper;

import com.mivivel.base.BaseApplication;

public class ResourceHelper {

    public static String getString(int resId) {
        return BaseApplication.getInstance().getResources().getString(resId);
    }

    public static int Dp2Px(float dp) {
        float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 makes the truncating cast round to the nearest pixel. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }
}
