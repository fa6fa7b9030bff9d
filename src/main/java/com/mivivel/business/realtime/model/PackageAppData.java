package com.mivivel.business.realtime.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.app.lib.c.core.VirtualCore;
import com.app.remote.aad;

/**
 * A launcher entry for one app package: one of the preset apps, or a clone installed in the
 * engine.
 */
public class PackageAppData implements AppData {

    /**
     * Public and mutable; the empty constructor leaves all of them for the caller to set.
     */
    public String packageName;
    public String name;
    /**
     * The APK the clone is (or will be) installed from.
     */
    public String path;
    public Drawable icon;
    /**
     * True until the clone has been opened from the launcher.
     */
    public boolean isFirstOpen;

    /**
     * An empty entry; the caller fills in the fields.
     */
    public PackageAppData() {
    }

    /**
     * The entry of a clone installed in the engine.
     */
    public PackageAppData(Context context, aad info) {
        packageName = info.d;
        path = info.apkPath;
        // Set by both loading constructors; the empty constructor leaves it false.
        isFirstOpen = true;
        ApplicationInfo applicationInfo = info.c(0).applicationInfo;
        // Without application info no label or icon can be loaded: the name falls back to the
        // package name and the icon stays null.
        if (applicationInfo != null) {
            loadLabelAndIcon(context, applicationInfo);
        } else {
            name = packageName;
        }
    }

    /**
     * The entry of an app installed on the phone.
     */
    public PackageAppData(Context context, ApplicationInfo info) {
        packageName = info.packageName;
        path = info.sourceDir;
        isFirstOpen = true;
        loadLabelAndIcon(context, info);
    }

    /**
     * loadLabel returns the package name when the app declares no label.
     */
    private void loadLabelAndIcon(Context context, ApplicationInfo info) {
        PackageManager pm = context.getPackageManager();
        name = info.loadLabel(pm).toString();
        icon = info.loadIcon(pm);
    }

    /**
     * Installs run in ListAppActivity before an entry is listed, so a listed entry is never
     * loading.
     */
    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Only a clone in the engine can be deleted; a preset app that isn't cloned can't.
     */
    @Override
    public boolean canDelete() {
        // Asked of the engine on every bind, for user 0, so the button follows installs and
        // uninstalls without the entry changing.
        return VirtualCore.get().isAppInstalledAsUser(0, packageName);
    }
}
