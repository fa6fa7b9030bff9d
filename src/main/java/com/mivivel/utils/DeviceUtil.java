/*
 * Static probes of device and app state for event reports: other packages' update times, battery,
 * brightness, the serving GSM cell, permissions, SIM readiness, and environment checks on build
 * strings, the files path, su binaries and a class name. Most return a fallback such as 0, -1 or
 * false rather than throwing, and none keeps state between calls.
 */
package com.mivivel.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import androidx.core.content.ContextCompat;

import com.mivivel.base.BaseApplication;

import java.io.File;

/**
 * Device facts that the event reports carry.
 */
public class DeviceUtil {

    /**
     * Serving cell id and location area code; -1 stays when the cell could not be read.
     */
    public static class SimInfo {
        public int cid = -1;
        public int lac = -1;
    }

    /**
     * These three getters pass a fixed package name to lastModified; a package that is not
     * installed yields 0.
     */
    public static long aliLastModified(Context context) {
        return lastModified(context, "com.eg.android.AlipayGphone");
    }

    public static long qqLastModified(Context context) {
        return lastModified(context, "com.tencent.mobileqq");
    }

    public static long wxLastModified(Context context) {
        return lastModified(context, "com.tencent.mm");
    }

    /**
     * When the app was last updated, 0 when it isn't installed.
     */
    private static long lastModified(Context context, String packageName) {
        try {
            // lastUpdateTime uses the same millisecond clock as System.currentTimeMillis.
            return context.getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int batteryLevel(Context context) {
        // A null receiver on the sticky battery broadcast returns its last Intent without
        // subscribing; the level is the raw EXTRA_LEVEL value, not scaled by EXTRA_SCALE.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    public static boolean isCharging(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging; a missing broadcast gives -1 and so false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static int brightness(Context context) {
        // -1 when the setting is not found; otherwise the stored brightness value.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /**
     * The serving cell, when the location permission allows reading it.
     */
    @SuppressWarnings("deprecation")
    public static SimInfo getSimInfo(Context context) {
        SimInfo info = new SimInfo();
        // Without fine location the telephony service is not asked and both fields stay -1.
        if (hasLocationPermission(context)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException from the telephony call is swallowed, and a null or non-GSM
            // location is skipped, so either case leaves the -1 defaults.
            try {
                if (tm != null && tm.getCellLocation() instanceof GsmCellLocation) {
                    GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                    info.cid = location.getCid();
                    info.lac = location.getLac();
                }
            } catch (SecurityException ignore) {
            }
        }
        return info;
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states give false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isInEmulator() {
        // Any one of the four build-string matches is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /**
     * True when the app runs inside another app's container: its files then sit outside its own
     * data folder.
     */
    public static boolean isInVirtual(String packageName) {
        // A plain substring test on the absolute path of the files folder.
        return !BaseApplication.getInstance().getFilesDir().getAbsolutePath()
                .contains(packageName);
    }

    public static boolean isRoot() {
        // Checks for an su file in four fixed folders and returns on the first hit.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXposedExist() {
        try {
            // True whenever the named class can be found by this class's loader.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
