/*
 * Caches PackageAppData per package name in one shared instance so that repeated lookups reuse the
 * same object. Synchronous acquire checks the map first and loads and stores an entry only on a
 * miss. Callback acquire hands the same lookup to AdmUtils.defer() and passes the result to the
 * callback. Every read and write of the map synchronizes on the map itself.
 */
package com.mivivel.business.realtime.util;

import android.content.pm.ApplicationInfo;

import com.app.lib.c.core.VirtualCore;
import com.app.remote.aad;
import com.mivivel.MainApplication;
import com.mivivel.business.realtime.base.Callback;
import com.mivivel.business.realtime.model.PackageAppData;

import java.util.HashMap;
import java.util.Map;

public class PackageAppDataStorage {

    /**
     * Single shared instance returned by get(), so all callers see one cache.
     */
    private static final PackageAppDataStorage STORAGE = new PackageAppDataStorage();
    /**
     * Keyed by package name. Plain HashMap, so every access below locks on this map.
     */
    private final Map<String, PackageAppData> packageDataMap = new HashMap<>();

    public static PackageAppDataStorage get() {
        return STORAGE;
    }

    public void acquire(String pkg, Callback<PackageAppData> callback) {
        // The lookup runs inside the deferred task, and the callback receives its result, which
        // may be null.
        AdmUtils.defer().when(() -> acquire(pkg)).done(callback::callback);
    }

    public PackageAppData acquire(String pkg) {
        synchronized (packageDataMap) {
            PackageAppData ad = packageDataMap.get(pkg);
            // The lock is still held while loading, so two callers that miss at once cannot both
            // build an entry. The nested synchronized in loadAppData re-enters the same lock.
            if (ad == null) {
                ad = loadAppData(pkg);
            }
            return ad;
        }
    }

    private PackageAppData loadAppData(String pkg) {
        aad info = VirtualCore.get().getInstalledAppInfo(pkg, 0);
        // A package the virtual core does not report yields null, and nothing is cached, so a
        // later call queries again.
        if (info != null) {
            PackageAppData ad = new PackageAppData(MainApplication.getInstance(), info);
            synchronized (packageDataMap) {
                packageDataMap.put(pkg, ad);
                return ad;
            }
        }
        return null;
    }

    public void acquire(ApplicationInfo info, Callback<PackageAppData> callback) {
        AdmUtils.defer().when(() -> acquire(info)).done(callback::callback);
    }

    public PackageAppData acquire(ApplicationInfo info) {
        synchronized (packageDataMap) {
            PackageAppData ad = packageDataMap.get(info.packageName);
            if (ad == null) {
                // Unlike the package-name path, this load never returns null: it always builds and
                // caches an entry from the given info.
                ad = loadAppData(info);
            }
            return ad;
        }
    }

    private PackageAppData loadAppData(ApplicationInfo info) {
        PackageAppData ad = new PackageAppData(MainApplication.getInstance(), info);
        synchronized (packageDataMap) {
            packageDataMap.put(info.packageName, ad);
            return ad;
        }
    }
}
