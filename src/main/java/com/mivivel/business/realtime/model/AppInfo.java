/*
 * Mutable holder for one app's icon, name, version, package, path, clone count and flags, set and
 * read through public fields with no checks.
 */
package com.mivivel.business.realtime.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon;
    public CharSequence name;
    public CharSequence version;
    public String packageName;
    public boolean disableMultiVersion;
    public int cloneCount;
    public String path;
    public boolean fastOpen;
    public boolean splitApk;
}
