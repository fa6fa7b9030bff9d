/*
 * A no-argument callback, as the user-info request takes.
 */
package com.mivivel.base;

public interface BaseCallBack {
    void onCallBack();
}
