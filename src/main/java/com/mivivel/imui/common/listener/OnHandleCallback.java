/*
 * Declares a single callback with no arguments and no result.
 */
package com.mivivel.imui.common.listener;

public interface OnHandleCallback {
    void onCallback();
}
