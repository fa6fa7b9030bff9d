/*
 * Detects the MIUI release from the "ro.miui.ui.version.name" build property and opens the
 * matching MIUI permission editor for this app. Each version check loads the properties anew
 * through BuildProperties and matches a substring of the version name. openMiuiPermissionActivity
 * uses those checks to pick the target component and extras, and it starts the intent only when
 * isIntentAvailable finds an activity for it. The app-op checks call AppOpsManager.checkOp by
 * reflection on API 19 and up, and test an application flag bit on older releases.
 */
package com.mivivel.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class MIUIUtil {

    /**
     * The only key the version checks read; a device without it gives null, and every check then
     * returns false.
     */
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * True when the version name contains any of "V5", "V6", "V7" or "V8". For example "V8" gives
     * true, while "V10" or an absent property gives false.
     */
    public static boolean isMIUIV5orV6orV7orV8() {
        boolean result = false;
        try {

            // A new BuildProperties is loaded on every call; an IOException is swallowed, so a
            // read failure gives false rather than an error.
            BuildProperties prop = BuildProperties.newInstance();
            String property = prop.getProperty(KEY_MIUI_VERSION_NAME, null);
            if (property != null) {

                // Uses contains rather than equals, so any value holding one of these substrings
                // matches.
                if (property.contains("V5") || property.contains("V6") || property.contains
                    ("V7") || property
                    .contains("V8")) {
                    result = true;
                }
            }
        } catch (final IOException e) {

        }
        return result;
    }

    /**
     * Same read as isMIUIV5orV6orV7orV8, but matches only "V5"; read errors give false.
     */
    public static boolean isMIUIV5() {
        boolean result = false;
        try {
            BuildProperties prop = BuildProperties.newInstance();
            String property = prop.getProperty(KEY_MIUI_VERSION_NAME, null);
            if (property != null) {

                if (property.contains("V5")) {
                    result = true;
                }
            }
        } catch (final IOException e) {

        }
        return result;
    }

    /**
     * Matches only "V7"; read errors give false.
     */
    public static boolean isMIUIV7() {
        boolean result = false;
        try {
            BuildProperties prop = BuildProperties.newInstance();
            String property = prop.getProperty(KEY_MIUI_VERSION_NAME, null);
            if (property != null) {

                if (property.contains("V7")) {
                    result = true;
                }
            }
        } catch (final IOException e) {

        }
        return result;
    }

    /**
     * Matches only "V8"; read errors give false.
     */
    public static boolean isMIUIV8() {
        boolean result = false;
        try {
            BuildProperties prop = BuildProperties.newInstance();
            String property = prop.getProperty(KEY_MIUI_VERSION_NAME, null);
            if (property != null) {

                if (property.contains("V8")) {
                    result = true;
                }
            }
        } catch (final IOException e) {

        }
        return result;
    }

    /**
     * Matches only "V6"; read errors give false.
     */
    public static boolean isMIUIV6() {
        boolean result = false;
        try {
            BuildProperties prop = BuildProperties.newInstance();
            String property = prop.getProperty(KEY_MIUI_VERSION_NAME, null);
            if (property != null) {

                if (property.contains("V6")) {
                    result = true;
                }
            }
        } catch (final IOException e) {

        }
        return result;
    }

    /**
     * The intent always carries the MIUI permission-editor action, and the version decides the
     * component and extra. On a version other than V5 to V8 it stays a bare action intent, and it
     * is started only if some activity resolves it.
     */
    public static void openMiuiPermissionActivity(Activity context, int requestcode) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // V5 targets the editor inside the settings package and identifies the app by its uid, not
        // its package name.
        if (isMIUIV5()) {

            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

            }
            intent.setClassName("com.android.settings",
                "com.miui.securitycenter.permission.AppPermissionsEditor");
            // The uid comes from this app's own PackageInfo, looked up by its package name.
            intent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);

        } else if (isMIUIV6() || isMIUIV7()) {
            intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        } else if (isMIUIV8()) {
            intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        }
        // Guards the start, so on a device that cannot resolve the intent the call does nothing
        // and shows no toast.
        if (isIntentAvailable(context, intent)) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestcode);
            } else {
                context.startActivity(intent);
            }
            // After launching on V8 with API level 21 or higher, a long toast tells the user what
            // to switch on in the editor.
            if (isMIUIV8() && Build.VERSION.SDK_INT > 20) {
                Toast.makeText(context, "打开权限管理，设置允许显示悬浮窗", Toast.LENGTH_LONG)
                    .show();
            }
        }
    }

    /**
     * On API 19 and up the answer comes from checkOp with op 24. Below that it is true only when
     * bit 27 of ApplicationInfo.flags is set.
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            return checkOp(context, 24);
        } else {
            if ((context.getApplicationInfo().flags & 1 << 27) != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same shape as isFloatWindowOpAllowed, but checks op 26.
     */
    public static boolean isMiuiFlashOrCameraOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            return checkOp(context, 26);
        } else {
            if ((context.getApplicationInfo().flags & 1 << 27) != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true only when the app op's mode is AppOpsManager.MODE_ALLOWED. Any other mode, any
     * reflection or invocation exception, or an API level below 19 gives false.
     */
    public static boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<AppOpsManager> clazz = AppOpsManager.class;
                // Looks up the checkOp(int, int, String) overload by reflection so an int op code
                // can be passed.
                Method method = clazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
                // Checks the op for Binder.getCallingUid(), which is this process's own uid when
                // no binder call is being handled, together with this app's package name.
                int property = (Integer) method.invoke(manager, new Object[]{op, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
                if (AppOpsManager.MODE_ALLOWED == property) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false for a null intent, and otherwise true when at least one activity resolves it.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent == null)
            return false;
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
            packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }
}
