/*
 * Shows messages in custom centered toasts inflated from one layout, reusing two cached Toast
 * objects: one for normal messages and one for loading messages. The first call of each kind
 * creates its Toast with a new view. Later calls only replace the text in tv_toast_text and show
 * the same Toast again. When SystemUtil.isOppo() is true, setLoadingToast instead passes a freshly
 * inflated view to the utility library's ToastUtils.
 */
package com.mivivel.voice.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.helper.ResourceHelper;

/**
 * 显示Toast
 */
public class ToastUtil {

    /**
     * Created lazily and kept for the life of the process. closeLoadingToast cancels it but keeps
     * the reference, so it is reused on the next call.
     */
    private static Toast loadingToast = null;
    private static Toast normalToast = null;

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(int msgID) {
        // Resolves the string resource first, then takes the same path as show(String).
        show(ResourceHelper.getString(msgID), Toast.LENGTH_SHORT);
    }

    /**
     * 显示加载Toast
     */
    public static void showLoadingToast(String msg) {
        if (loadingToast == null) {
            initLoadingToast(msg);
        } else {
            // Only the text changes on reuse. Gravity and the view were set once in
            // initLoadingToast.
            TextView msgTextView = loadingToast.getView().findViewById(R.id.tv_toast_text);
            msgTextView.setText(msg);
        }
        loadingToast.show();
    }

    public static void setLoadingToast(String msg) {
        // This branch does not touch loadingToast, so closeLoadingToast has no handle on a toast
        // shown here.
        if (SystemUtil.isOppo()) {
            View view = initToastView(msg);
            ToastUtils.showCustomShort(view);
        } else {
            if (loadingToast == null) {
                initLoadingToast(msg);
            } else {
                TextView msgTextView = loadingToast.getView().findViewById(R.id.tv_toast_text);
                msgTextView.setText(msg);
            }
            loadingToast.show();
        }
    }

    public static void closeLoadingToast() {
        if (loadingToast == null) {
            // There is nothing to cancel before the first loading toast has been created.
            return;
        }
        loadingToast.cancel();
    }

    private static void initLoadingToast(String msg) {
        View view = initToastView(msg);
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

    public static void show(String msg, int duration) {
        // Builds normalToast on first use. Every later call swaps the text on its existing view
        // and shows it again.
        if (normalToast == null) {
            initNormalToast(msg);
        } else {
            TextView msgTextView = normalToast.getView().findViewById(R.id.tv_toast_text);
            msgTextView.setText(msg);
        }
        normalToast.show();
    }

    public static View initToastView(String msg) {
        // Also sets the library ToastUtils to center gravity, which the OPPO branch of
        // setLoadingToast relies on.
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        View view = LayoutInflater.from(BaseApplication.getInstance().getBaseContext()).inflate(
                R.layout.widget_toast_layout, null);
        TextView msgTextView = view.findViewById(R.id.tv_toast_text);
        msgTextView.setText(msg);
        return view;
    }
}
