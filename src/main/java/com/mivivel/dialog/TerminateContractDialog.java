/*
 * Confirmation dialog with a message plus cancel and terminate buttons, both routed through this
 * class's onClick; only the terminate button calls onTerminateListener.onClickDone before closing.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;

public class TerminateContractDialog extends BaseDialog implements View.OnClickListener {

    public TextView tvContent, tvCancel, tvTerminate;
    public String content = "";
    public onTerminateListener listener;

    public TerminateContractDialog(@NonNull Activity context, onTerminateListener listener,String content) {
        super(context);
        this.listener = listener;
        this.content = content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_terminate);
        // Not cancelable, so back presses and outside taps leave it open; only the buttons close
        // it.
        setCancelable(false);
        tvContent = (TextView) findViewById(R.id.content);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTerminate = (TextView) findViewById(R.id.tv_terminate);

        // An empty message keeps the text from the layout.
        if (!content.isEmpty()){
            tvContent.setText(content);
        }
        tvCancel.setOnClickListener(this);
        tvTerminate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // With no listener, onClick returns before dismiss, so neither button closes the dialog.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_terminate:
                listener.onClickDone();
                break;
            default:
                break;
        }
        dismiss();
    }


    public interface onTerminateListener {
        void onClickDone();
    }
}
