/*
 * Inflates the confirm layout as an inline view rather than a dialog, showing one message in its
 * title view. Clicks reach a listener set later through setListener; until one is set, taps do
 * nothing.
 */
package com.mivivel.voice.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.voice.R;

public class ConfirmLayout extends LinearLayout implements View.OnClickListener {

    private OnConfirmDialogListener listener = null;
    private TextView doneTextView;
    private TextView cancelTextView;

    public ConfirmLayout(Context context, String msg) {
        super(context);
        initView(context, msg);
    }

    private void initView(Context context, String msg) {
        // Uses the same layout as ConfirmDialog, but only fills the title view; the message view
        // keeps whatever text the layout defines.
        View view = View.inflate(context, R.layout.dialog_confirm, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(msg);

        doneTextView = (TextView) view.findViewById(R.id.tv_dialog_favorite_done);
        doneTextView.setOnClickListener(this);
        cancelTextView = (TextView) view.findViewById(R.id.tv_dialog_favorite_cancel);
        cancelTextView.setOnClickListener(this);

        addView(view);
    }

    @Override
    public void onClick(View v) {
        if (null == listener) {
            return;
        }

        // A done tap calls onClickDone and then onClickCancel, so any code in the cancel handler
        // also runs after a confirm; a cancel tap calls only onClickCancel.
        if (v.getId() == R.id.tv_dialog_favorite_done) {
            listener.onClickDone();
            listener.onClickCancel();
        } else {
            listener.onClickCancel();
        }
    }

    public void setListener(OnConfirmDialogListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmDialogListener {
        void onClickDone();

        void onClickCancel();
    }
}
