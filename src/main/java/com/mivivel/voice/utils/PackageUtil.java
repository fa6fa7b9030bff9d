/*
 * Launches another installed app by its package name, using the application context. gotoPackgae
 * first asks hasInstalled, which queries the package manager under a class-wide lock, and then
 * either starts the app's launch activity in a new task or shows a failure toast.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mivivel.voice.base.BaseApplication;

public class PackageUtil {

    // 判断包名是否存在，存在就跳转
    public static void gotoPackgae(String packgaeStr) {
        try {
            // The base context here is not an Activity, so the new-task flag added below is
            // required for startActivity to work from it.
            Context baseContext = BaseApplication.getInstance().getBaseContext();
                boolean hasInstalled = PackageUtil.hasInstalled(baseContext, packgaeStr);
            if (hasInstalled) {
                Intent intent = baseContext.getPackageManager().getLaunchIntentForPackage(packgaeStr);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                baseContext.startActivity(intent);
            }else{
                ToastUtil.show("打开应用失败");
            }
        }catch (Exception e){
            // Any exception during lookup or launch is only printed, and no toast is shown in that
            // case.
            e.printStackTrace();
        }
    }


    public static boolean hasInstalled(Context ctx, String packageName) {
        boolean isInstall = false;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            // Locking on the class makes concurrent callers run their package lookups one at a
            // time.
            synchronized (PackageUtil.class) {
                // For an unknown package, getPackageInfo throws NameNotFoundException, which the
                // catch logs, and isInstall stays false.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    isInstall= true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return isInstall;
    }

}
