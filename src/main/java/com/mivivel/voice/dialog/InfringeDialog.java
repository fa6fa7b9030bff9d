package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.widget.button.RoundCornerButton;

/**
 * Close-only notice; the listener must be supplied, as the one-argument constructor leaves it null
 * and closing would throw.
 */
public class InfringeDialog extends BaseDialog {


    private RoundCornerButton rcbClose;
    private OnInfringeDialogListener listener;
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
        setCancelable(false);
        rcbClose = findViewById(R.id.rcb_dialog_infringe_button);
        // Without tipsInfo the layout's default text stays.
        if (tipsInfo != null) {
            textView = findViewById(R.id.dialog_tips_info);
            textView.setText(tipsInfo);
        }
        rcbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onBackActivty();
            }
        });

    }

    public interface OnInfringeDialogListener {
        void onBackActivty();
    }
}
