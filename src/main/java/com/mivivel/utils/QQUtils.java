/*
 * Opens a QQ chat with a given number, or a QQ group page, by firing a custom-scheme URI intent.
 * Both actions first check that the QQ package is installed, and show an error toast through
 * ToastUtil when it is not.
 */
package com.mivivel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mivivel.R;

public class QQUtils {
    public static final String QQ_PKG_NAME = "com.tencent.mobileqq";
    public static final String QQ_PREFIX = "mqqwpa://im/chat?chat_type=wpa&uin=";
    public static final String QQ_SUFFIX = "&version=1";

    /**
     * Check qq exist in this device
     *
     * @param context Application
     * @return isExist
     */
    public static boolean checkQQExist(Context context) {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so
            // reaching the next line means QQ is installed.
            context.getPackageManager().getApplicationInfo(QQ_PKG_NAME, 8192);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getChatUri(String qqNum) {
        return QQ_PREFIX + qqNum + QQ_SUFFIX;
    }

    /**
     * 转至QQ聊天
     *
     * @param context
     */
    public static void toQQChar(Context context, String qqNumber) {
        String qqUrl = getChatUri(qqNumber);
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
        // The intent is built before the check but only started when QQ is present, so nothing is
        // launched on devices without it.
        if (checkQQExist(context)) {
            context.startActivity(i);
        } else {
            ToastUtil.show(R.string.toast_QQ_error);
        }
    }

    /**
     * 转进QQ群
     *
     * @param context
     */
    public static void toQQGroup(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DGROUP_KEY_PLACEHOLDER"));
        if (QQUtils.checkQQExist(context)) {
            context.startActivity(intent);
        } else {
            ToastUtil.show(R.string.toast_QQ_error);
        }
    }

}
