/* Stand-in for the app-virtualisation engine's core (com.app.lib.c.core.VirtualCore), a host program not served on Maven Central: only the members this app calls. */
package com.app.lib.c.core;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.remote.aad;
import com.app.remote.aaf;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine that runs cloned apps. The stand-in keeps the clones in memory (one user, 0): an
 * install copies the phone's package info of the app, an uninstall forgets it, and a launch is
 * recorded instead of run.
 */
public class VirtualCore {

    private static final VirtualCore CORE = new VirtualCore();

    private final Map<String, aad> installedApps = new LinkedHashMap<>();
    private final List<String> launchedApps = new ArrayList<>();

    public static VirtualCore get() {
        return CORE;
    }

    /**
     * The host app's context.
     */
    public Context getContext() {
        return ActivityThread.currentApplication();
    }

    /**
     * Clones the app: the package info is that of the app installed on the phone, or else that
     * of the APK file.
     */
    public synchronized aaf installPackage(String packageName, String apkPath) {
        PackageInfo info = getOutsidePackageInfo(packageName);
        if (info == null && apkPath != null && new File(apkPath).isFile()) {
            info = getContext().getPackageManager().getPackageArchiveInfo(apkPath, 0);
        }
        if (info == null || !packageName.equals(info.packageName)) {
            return new aaf(false, packageName, "package not found: " + packageName);
        }
        installedApps.put(packageName, new aad(packageName, apkPath, info));
        return new aaf(true, packageName, null);
    }

    public synchronized boolean uninstallPackage(String packageName) {
        return installedApps.remove(packageName) != null;
    }

    public synchronized List<aad> getInstalledApps(int flags) {
        return new ArrayList<>(installedApps.values());
    }

    public synchronized aad getInstalledAppInfo(String packageName, int flags) {
        return installedApps.get(packageName);
    }

    public synchronized boolean isAppInstalledAsUser(int userId, String packageName) {
        return userId == 0 && installedApps.containsKey(packageName);
    }

    /**
     * Every clone counts as launchable.
     */
    public boolean isPackageLaunchable(String packageName) {
        return isAppInstalledAsUser(0, packageName);
    }

    /**
     * True when the phone holds a newer version of the cloned app than the clone.
     */
    @SuppressWarnings("deprecation")
    public synchronized boolean canUpdate(String packageName) {
        aad clone = installedApps.get(packageName);
        PackageInfo outside = getOutsidePackageInfo(packageName);
        return clone != null && outside != null
                && outside.versionCode > clone.c(0).versionCode;
    }

    public boolean isOutsideInstalled(String packageName) {
        return getOutsidePackageInfo(packageName) != null;
    }

    /**
     * The APK of the app installed on the phone, null when it isn't installed there.
     */
    public String getOutSideApkPath(String packageName) {
        PackageInfo info = getOutsidePackageInfo(packageName);
        return info == null || info.applicationInfo == null ? null : info.applicationInfo.sourceDir;
    }

    /**
     * Records the launch of a clone; false when the package isn't cloned for that user.
     */
    public synchronized boolean launchApp(int userId, String packageName) {
        if (!isAppInstalledAsUser(userId, packageName)) {
            return false;
        }
        launchedApps.add(packageName);
        return true;
    }

    /**
     * The packages launched so far, oldest first.
     */
    public synchronized List<String> getLaunchedApps() {
        return new ArrayList<>(launchedApps);
    }

    private PackageInfo getOutsidePackageInfo(String packageName) {
        try {
            return getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
