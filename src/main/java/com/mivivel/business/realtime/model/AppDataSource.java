/*
 * Contract for app data: jdeferred promises resolve to lists of installed apps, apps under a
 * storage root, and virtual apps, while adding or removing a virtual app answers synchronously.
 */
package com.mivivel.business.realtime.model;

import android.content.Context;

import com.app.remote.aaf;

import java.io.File;
import java.util.List;

import org.jdeferred.Promise;

public interface AppDataSource {

    Promise<List<AppInfo>, Throwable, Void> getInstalledApps(Context context);

    Promise<List<AppInfo>, Throwable, Void> getStorageApps(Context context, File rootPath);

    Promise<List<AppData>, Throwable, Void> getVirtualApps();

    aaf addVirtualApp(AppInfoLite plugin);

    boolean removeVirtualApp(String packageName, int userId);
}
