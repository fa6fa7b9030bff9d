/*
 * Asks the user whether to go grant the floating-window permission, in a dialog that back press
 * and outside taps cannot close, and reports the answer through onApplyFloatWindowListener. Each
 * button calls its matching callback first and then dismisses, so the callback runs while the
 * dialog is still showing.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;

public class ApplyFloatWindowPermissionDialog extends BaseDialog implements View.OnClickListener {
    private onApplyFloatWindowListener listener;

    private TextView tvAuthorize;
    private TextView tvCancel;

    public ApplyFloatWindowPermissionDialog(Activity context, onApplyFloatWindowListener listener) {
        super(context);

        this.listener = listener;
    }

    /**
     * This constructor leaves the listener null, so both buttons only dismiss.
     */
    public ApplyFloatWindowPermissionDialog(Activity context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_floatwindow_permission);

        setCancelable(false);

        tvCancel = (TextView) findViewById(R.id.tv_agreement_cancel);
        tvAuthorize = (TextView) findViewById(R.id.tv_agreement_authorize);
        tvCancel.setOnClickListener(this);
        tvAuthorize.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int clickId = view.getId();

        // With no listener both buttons just close the dialog.
        if (listener == null) {
            dismiss();
            return;
        }
        if (clickId == R.id.tv_agreement_authorize) {
            listener.onToAuthorize();
        } else if (clickId == R.id.tv_agreement_cancel) {
            listener.onCancel();
        }
        dismiss();
    }

    /**
     * onToAuthorize follows the authorize button and onCancel follows the cancel button; exactly
     * one of them fires per tap.
     */
    public interface onApplyFloatWindowListener {
        void onToAuthorize();

        void onCancel();
    }
}
