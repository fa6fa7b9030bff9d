/*
 * Opens another installed app by package name from the application context, or shows a "not
 * installed" toast when the package is absent. Installation is checked by scanning the whole list
 * of installed packages.
 */
package com.mivivel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mivivel.R;
import com.mivivel.base.BaseApplication;

import java.util.List;

/**
 * 其他应用相关
 */

public class PackageUtil {


    /**
     * 根据包名直接跳转到对应的app
     */
    public static void gotoPackgae(String packageName) {
        // Any exception from the lookup or the launch is printed and swallowed, so the caller gets
        // no signal of failure.
        try {
            Context context = BaseApplication.getInstance().getBaseContext();
            boolean hasInstalled = PackageUtil.hasInstalled(context,packageName);
            if (hasInstalled) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application's base context, not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                ToastUtil.show(R.string.toast_not_install_app);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检测是否安装了包名对应的app
     */
    public static boolean hasInstalled(Context ctx, String packageName) {
        boolean isInstall = false;
        PackageManager pm = ctx.getPackageManager();
        // Fetches every installed package and compares names exactly. The loop does not stop at a
        // match, and it returns true if any name equals packageName.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    isInstall = true;
                }
            }
        }
        return isInstall;
    }
}
