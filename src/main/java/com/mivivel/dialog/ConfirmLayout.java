/*
 * Embeds the dialog_confirm layout as a plain view, shows the given message in its title field and
 * forwards button taps to an OnConfirmDialogListener. It never closes anything itself, so the host
 * decides what a tap does.
 */
package com.mivivel.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;

public class ConfirmLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Null until setListener is called; taps before then are ignored.
     */
    private OnConfirmDialogListener listener = null;
    private TextView doneTextView;
    private TextView cancelTextView;


    public ConfirmLayout(Context context, String msg) {
        super(context);
        initView(context, msg);
    }

    private void initView(Context context, String msg) {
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
    public void onClick(View view) {
        Tracker.onClick(view);
        if (listener == null) {
            return;
        }

        if (view.getId() == R.id.tv_dialog_favorite_done) {
            // Done fires onClickDone and then onClickCancel, so onClickCancel runs after either
            // button.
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
