/*
 * Builds app lists and install checks on top of VirtualCore. getVirtualApps returns fixed
 * preinstalled placeholder entries first, followed by launchable apps installed for user 0 that
 * are not among the preinstalled names. is64Bit inspects an APK's native ABIs.
 * isAlreadyInstallInCurrentVersion compares an installed app's versionName with a target version.
 * Failures inside the VirtualCore queries are swallowed, and the caller gets a partial list or
 * false.
 */
package com.mivivel.business.realtime.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.app.lib.c.core.VirtualCore;
import com.app.lib.helper.compat.NativeLibraryHelperCompat;
import com.app.remote.aad;
import com.mivivel.R;
import com.mivivel.business.realtime.model.AppData;
import com.mivivel.business.realtime.model.AppInfo;
import com.mivivel.business.realtime.model.PackageAppData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class RealTimeUtils {
    // 预装app的packageName
    private static final String[] preInstallAppPkgName = new String[]{"com.tencent.mobileqq", "com.tencent.mm",
            "com.immomo.momo", "com.tencent.karaoke"};

    // 预装app的name
    private static final String[] preInstallAppName = new String[]{"QQ", "微信", "陌陌", "全民K歌"};

    // 预装app的icon
    private static final int[] preInstallAppIcon = new int[]{R.drawable.ic_app_qq, R.drawable.ic_app_mm,
            R.drawable.ic_app_momo, R.drawable.ic_app_ksong};

    /**
     * 检测当前apk是否可以在64位环境上执行
     *
     * @return true if can run in 64bit env
     */
    public static boolean is64Bit(String apkPath) {
        Set<String> abis = NativeLibraryHelperCompat.getABIsFromApk(apkPath);
        // An APK whose ABIs cannot be read is treated as not 64-bit.
        if (abis == null) return false;
        List<String> armABIs = new ArrayList<>();
        for (String abi : abis) if (abi.startsWith("arm")) armABIs.add(abi);
        // Only ABIs starting with "arm" count. {"arm64-v8a"} gives true, while {"arm64-v8a",
        // "armeabi-v7a"} has two arm entries and falls to false.
        if (armABIs.size() == 1 && armABIs.get(0).equals("arm64-v8a")) return true; // 只支持64位环境
        if (armABIs.size() > 1) { // 支持多种环境
            return false;
        } else if (armABIs.size() == 1 && !armABIs.get(0).equals("arm64-v8a")) { // 支持非64位环境
            return false;
        }
        // Reached when no arm ABI is present, for example an x86-only APK, which also returns
        // false.
        return false; // 只支持非arm环境
    }

    /**
     * 获取预装app列表和本地已安装的列表
     */
    public static List<AppData> getVirtualApps() {
        Context context = VirtualCore.get().getContext();
        List<AppData> virtualApps = new ArrayList<>();

        // 添加预装
        for (int i = 0; i < preInstallAppPkgName.length; i++) {
            // The three preinstall arrays are read in parallel by index, so they must keep the
            // same length and order.
            virtualApps.add(getNewAppData(context.getResources().getDrawable(preInstallAppIcon[i]), preInstallAppPkgName[i], preInstallAppName[i]));
        }

        // Any exception while listing installed apps is ignored, and the method returns the
        // entries collected up to that point, at least the preinstalled ones.
        try {
            List<aad> installedApps = VirtualCore.get().getInstalledApps(0);
            for (aad installedApp : installedApps) {
                // Skipping preinstalled package names stops an installed copy from appearing twice
                // next to its placeholder.
                if (VirtualCore.get().isPackageLaunchable(installedApp.d) && !/** 查找的时候，在去除预装的 */Arrays.asList(preInstallAppPkgName).contains(installedApp.d)) {
                    PackageAppData appData = new PackageAppData(context, installedApp);
                    // Only apps installed for user 0 are added. The PackageAppData built above is
                    // discarded for the others.
                    if (VirtualCore.get().isAppInstalledAsUser(0, installedApp.d)) {
                        virtualApps.add(appData);
                    }
                }
            }
        } catch (Exception e) {

        }
        return virtualApps;
    }

    /**
     * 是否已经安装了在当前版本
     */
    public static boolean isAlreadyInstallInCurrentVersion(AppInfo appInfo) {
        try {
            // 比较已安装app的版本号和最新版本的版本号
            aad appSetting = VirtualCore.get().getInstalledAppInfo(appInfo.packageName, 0);
            if (appSetting != null) {
                PackageInfo packageInfo = appSetting.c(0);
                // The target version's toString() must match versionName exactly, so "1.0" and
                // "1.0.0" count as different.
                if (appInfo.version.toString().equals(packageInfo.versionName)) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } catch (Exception e) {

        }
        // Reached only after an exception, which is treated as not installed.
        return false;
    }


    /**
     * 创建基本预装数据
     *
     * @param icon        icon
     * @param packageName packageName
     * @param name        name
     * @return PackageAppData
     */
    private static PackageAppData getNewAppData(Drawable icon, String packageName, String name) {
        // Placeholder entry: only icon, packageName and name are set, with no installed-app info
        // behind it.
        PackageAppData appData = new PackageAppData();
        appData.icon = icon;
        appData.packageName = packageName;
        appData.name = name;
        return appData;
    }
}
