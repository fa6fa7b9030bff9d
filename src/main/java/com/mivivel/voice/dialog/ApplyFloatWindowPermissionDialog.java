/*
 * Asks the user to grant floating-window permission in a dialog that cannot be cancelled. Only the
 * authorize button reaches the listener, through onToAuthorize; both buttons then close the
 * dialog.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseDialog;

public class ApplyFloatWindowPermissionDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvCancel;
    private TextView tvAuthorize;
    private onApplyFloatWindowListener listener;

    public ApplyFloatWindowPermissionDialog(Activity context, onApplyFloatWindowListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * This constructor leaves the listener null, so onClick returns early and neither button
     * closes the dialog.
     */
    public ApplyFloatWindowPermissionDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_floatwindow_permission);
        setCancelable(false);
        tvCancel = findViewById(R.id.tv_agreement_cancel);
        tvAuthorize = findViewById(R.id.tv_agreement_authorize);
        tvCancel.setOnClickListener(this);
        tvAuthorize.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        // When there is no listener, the click is ignored and dismiss is not reached.
        if (null == listener) {
            return;
        }

        // The cancel button, and any other view, skips the callback and only dismisses.
        if (clickId == R.id.tv_agreement_authorize) {
            listener.onToAuthorize();
        }

        dismiss();
    }


    public interface onApplyFloatWindowListener {
        void onToAuthorize();
    }

}
