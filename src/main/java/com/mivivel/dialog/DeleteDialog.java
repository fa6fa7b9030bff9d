/*
 * Asks for confirmation before a delete in a dialog that back press and outside taps cannot close,
 * and calls onDeleteListener.onClickDone only for the done button. Both buttons dismiss
 * afterwards, so cancel needs no callback.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;

public class DeleteDialog extends BaseDialog implements View.OnClickListener {
    private onDeleteListener listener;

    private TextView tvDelete;
    private TextView tvCancel;

    public DeleteDialog(Activity context, onDeleteListener onDeleteListener) {
        super(context);

        this.listener = onDeleteListener;
    }

    /**
     * This constructor leaves the listener null, so both buttons just dismiss.
     */
    public DeleteDialog(Activity context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);

        setCancelable(false);

        tvCancel = (TextView) findViewById(R.id.tv_mine_voice_cancel);
        tvDelete = (TextView) findViewById(R.id.tv_mine_voice_done);
        tvCancel.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // With no listener either button just dismisses the dialog.
        if (listener == null) {
            dismiss();
            return;
        }
        // The callback runs before dismiss, while the dialog is still showing.
        if (view.getId() == R.id.tv_mine_voice_done) {
            listener.onClickDone();
        }
        dismiss();
    }

    public interface onDeleteListener {
        void onClickDone();
    }
}
