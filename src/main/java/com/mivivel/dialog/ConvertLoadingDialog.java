package com.mivivel.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The spinner shown while audio is converted.
 */
public class ConvertLoadingDialog extends LoadingDialog {

    /**
     * Behaves like LoadingDialog; only the type differs.
     */
    public ConvertLoadingDialog(@NonNull Context context) {
        super(context);
    }
}
