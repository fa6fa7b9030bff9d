/*
 * Shows a title and message with done and cancel buttons in a dialog that back press and outside
 * taps cannot close. It reports the choice through ConfirmLayout's OnConfirmDialogListener and
 * then dismisses. The constructor stores the title and message, and onCreate applies them after
 * inflating dialog_confirm.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    protected String message;
    protected String title;
    private ConfirmLayout.OnConfirmDialogListener listener;

    public ConfirmDialog(Activity context, String title, String msg, ConfirmLayout.OnConfirmDialogListener listener) {
        super(context);

        this.title = title;
        this.message = msg;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_confirm);

        setCancelable(false);

        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(title);

        TextView msgTextView = (TextView) findViewById(R.id.tv_message);
        msgTextView.setText(message);

        TextView doneTextView = (TextView) findViewById(R.id.tv_dialog_favorite_done);
        doneTextView.setOnClickListener(this);

        TextView cancelTextView = (TextView) findViewById(R.id.tv_dialog_favorite_cancel);
        cancelTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // Without a listener the buttons do nothing, and the dialog stays open because
        // setCancelable(false) also blocks back.
        if (listener == null) {
            return;
        }
        if (view.getId() == R.id.tv_dialog_favorite_done) {
            listener.onClickDone();
        } else {
            listener.onClickCancel();
        }
        dismiss();
    }

}
