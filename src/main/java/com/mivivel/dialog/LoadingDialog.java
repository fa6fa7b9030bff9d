package com.mivivel.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mivivel.R;
import com.mivivel.base.BaseDialog;

/**
 * A spinner over the screen while work runs; back doesn't close it.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Back and outside taps no longer close it, so the caller must dismiss it when the work
        // ends, including on failure.
        setCancelable(false);
    }
}
