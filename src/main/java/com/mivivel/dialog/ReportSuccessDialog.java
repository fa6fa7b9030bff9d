/*
 * Shows a report-success message that the user can cancel and that closes itself after a delay
 * posted in onCreate.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.mivivel.R;
import com.mivivel.base.BaseDialog;

/**
 * 用户举报成功对话框
 */
public class ReportSuccessDialog extends BaseDialog {

    public ReportSuccessDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_report_success);

        setCancelable(true);

        //延迟1.5秒自动消失
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check skips dismiss when the user already closed the dialog before the delay
                // ran.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 1500);
    }

}
