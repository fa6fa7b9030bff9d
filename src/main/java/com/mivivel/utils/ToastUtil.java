/*
 * Shows messages as toasts with a custom inflated layout, centred on screen. One static Toast is
 * kept for ordinary messages and one for loading messages. Each show cancels the previous toast of
 * its kind and builds a new one, so only the latest message stays visible; closeLoadingToast hides
 * the loading one. setLoadingToast uses the utilcode ToastUtils instead on devices that SystemUtil
 * reports as OPPO. Toasts and views are built from the application base context taken from
 * BaseApplication.
 */
package com.mivivel.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.R;
import com.mivivel.base.BaseApplication;
import com.mivivel.helper.ResourceHelper;

/**
 * Toast工具类 发送信息
 */
public class ToastUtil {

    /**
     * Hold the most recent toast of each kind so the next call can cancel it before replacing it.
     */
    private static Toast loadingToast = null;
    private static Toast normalToast = null;

    /**
     * 带自定义背景的Toast
     *
     * @param msg
     */
    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(int msgId) {
        // Resolves the string resource through ResourceHelper, then shows it the same way as a
        // plain message.
        show(ResourceHelper.getString(msgId), Toast.LENGTH_SHORT);
    }

    /**
     * 带自定义背景的Toast
     *
     * @param msg
     */
    public static void showLoadingToast(String msg) {
        if (loadingToast == null) {
            initLoadingToast(msg);
        } else {
            // Cancel comes first because initLoadingToast overwrites the field, and the old toast
            // could not be reached afterwards.
            loadingToast.cancel();
            initLoadingToast(msg);

            TextView msgTextView = loadingToast.getView().findViewById(R.id.tv_toast_text);
            msgTextView.setText(msg);
        }
        loadingToast.show();
    }

    /**
     * OPPO机型使用系统自带的Toast显示，其它机型使用自定义Toast。
     * @param msg
     */
    public static void setLoadingToast(String msg) {
        // OPPO devices get the library toast with the toast background and white text; others get
        // the same custom loading toast as showLoadingToast.
        if (SystemUtil.isOppo()) {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.make().setBgResource(R.drawable.bg_toast_shape).setTextColor(ColorUtils.getColor(R.color.colorWhite));
            ToastUtils.showLong(msg);
        } else {
            if (loadingToast == null) {
                initLoadingToast(msg);
            } else {
                loadingToast.cancel();
                initLoadingToast(msg);

                TextView msgTextView = loadingToast.getView().findViewById(R.id.tv_toast_text);
                msgTextView.setText(msg);
            }
            loadingToast.show();
        }
    }

    public static void closeLoadingToast() {
        // Safe to call before any loading toast exists: it then does nothing.
        if (loadingToast == null) {
            return;
        }
        loadingToast.cancel();
    }

    private static void initLoadingToast(String msg) {
        View view = initToastView(msg);

        // Built on the application context, so the toast does not hold a reference to any
        // activity.
        loadingToast = new Toast(BaseApplication.getInstance().getBaseContext());
        loadingToast.setGravity(Gravity.CENTER, 0, 0);
        loadingToast.setView(view);
    }

    private static void initNormalToast(String msg) {
        View view = initToastView(msg);
        normalToast = new Toast(BaseApplication.getInstance().getBaseContext());
        normalToast.setGravity(Gravity.CENTER, 0, 0);
        normalToast.setView(view);
    }

    /**
     * 带自定义背景的Toast
     *
     * @param msg      消息
     * @param duration 显示时长
     */
    public static void show(String msg, int duration) {
        // Same cancel-then-rebuild pattern as the loading toast, but kept in normalToast so
        // loading and normal toasts do not cancel each other.
        if (normalToast == null) {
            initNormalToast(msg);
        } else {
            normalToast.cancel();
            initNormalToast(msg);

            TextView msgTextView = normalToast.getView().findViewById(R.id.tv_toast_text);
            msgTextView.setText(msg);
        }
        normalToast.show();
    }

    /**
     * Inflates widget_toast_layout and puts msg in its tv_toast_text; both init methods use this
     * to build their toast views.
     */
    public static View initToastView(String msg) {
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
        View view = LayoutInflater.from(BaseApplication.getInstance().getBaseContext()).inflate(R.layout.widget_toast_layout, null);
        TextView msgTextView = view.findViewById(R.id.tv_toast_text);
        msgTextView.setText(msg);
        return view;
    }
}
