/*
 * Shows a notice that is not cancelable and whose only way out is its close button. The button
 * dismisses the dialog and then calls onBackActivty on the listener, if one was given. The
 * three-argument constructor supplies both the listener and the message text.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.widget.button.RoundCornerButton;

public class InfringeDialog extends BaseDialog {
    private OnInfringeDialogListener listener;
    private RoundCornerButton rcbClose;
    private String tipsInfo;
    private TextView textView;

    public InfringeDialog(Activity context) {
        super(context);
    }

    public InfringeDialog(Activity context, OnInfringeDialogListener listener, String tipsInfo) {
        super(context);
        this.listener = listener;
        this.tipsInfo = tipsInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_infringe);
        // Back presses do not close it, so the close button is the only exit.
        setCancelable(false);
        rcbClose = (RoundCornerButton) findViewById(R.id.rcb_dialog_infringe_button);
        // A null message leaves the text view with whatever text the layout sets.
        if (tipsInfo != null) {
            textView = (TextView) findViewById(R.id.dialog_tips_info);
            textView.setText(tipsInfo);
        }
        rcbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dismiss();
                // The one-argument constructor leaves listener null, so it is only called when set.
                if (listener != null) {
                    listener.onBackActivty();
                }
            }
        });
    }

    public interface OnInfringeDialogListener {
        void onBackActivty();
    }
}
