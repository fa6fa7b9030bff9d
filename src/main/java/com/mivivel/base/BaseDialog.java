package com.mivivel.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * Base of the app's dialogs: no title, the subclass sets its layout in onCreate.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
        // Must come before any content is set, or the window rejects it; every constructor does it
        // for that reason.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The activity on top, which a dialog opened from outside an activity attaches to.
     */
    public static Activity getActivity() {
        return ActivityUtils.getTopActivity();
    }
}
