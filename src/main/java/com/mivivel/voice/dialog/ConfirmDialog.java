/*
 * A two-button confirm dialog that cannot be cancelled. It shows the title and message given to
 * the constructor, sends done or cancel to the listener, then closes.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseDialog;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private ConfirmLayout.OnConfirmDialogListener listener;
    protected String title;
    protected String message;

    public ConfirmDialog(Activity context, String title, String msg, ConfirmLayout.OnConfirmDialogListener
            listener) {
        super(context);
        this.title = title;
        this.message = msg;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the views directly, using the same layout and button ids as ConfirmLayout.
        setContentView(R.layout.dialog_confirm);
        setCancelable(false);
        TextView titleTextView = findViewById(R.id.tv_title);
        titleTextView.setText(title);
        TextView msgTextView = findViewById(R.id.tv_message);
        msgTextView.setText(message);
        TextView doneTextView = findViewById(R.id.tv_dialog_favorite_done);
        doneTextView.setOnClickListener(this);
        TextView cancelTextView = findViewById(R.id.tv_dialog_favorite_cancel);
        cancelTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, both buttons are ignored and the dialog stays open; since it is not
        // cancellable, it cannot be closed that way either.
        if (null == listener) {
            return;
        }

        // Any view other than the done button counts as cancel.
        if (v.getId() == R.id.tv_dialog_favorite_done) {
            listener.onClickDone();
        } else {
            listener.onClickCancel();
        }

        dismiss();
    }
}
