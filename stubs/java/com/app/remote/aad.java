/* Stand-in for the app-virtualisation engine's installed-app record (com.app.remote.aad, InstalledAppInfo in the engine), a host program not served on Maven Central: only the members this app calls, under the engine's names (d: the package name; c(int): the package info). */
package com.app.remote;

import android.content.pm.PackageInfo;

/**
 * One app cloned into the engine: its package, the APK it was installed from and the package
 * info read at install time.
 */
public class aad {

    public final String d;
    public final String apkPath;
    private final PackageInfo packageInfo;

    public aad(String packageName, String apkPath, PackageInfo packageInfo) {
        this.d = packageName;
        this.apkPath = apkPath;
        this.packageInfo = packageInfo;
    }

    /**
     * The clone's package info for this user; the stand-in keeps one copy for every user.
     */
    public PackageInfo c(int userId) {
        return packageInfo;
    }
}
