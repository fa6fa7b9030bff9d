/*
 * Callback that receives an icon both as a file path and as a Drawable.
 */
package com.mivivel.dialog;

import android.graphics.drawable.Drawable;

/**
 * Listener of Setting
 */
public interface SettingListener {
    void onSettingIcon(String filePath, Drawable drawable);
}
