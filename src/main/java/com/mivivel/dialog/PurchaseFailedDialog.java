/*
 * Non-cancelable failure prompt with two buttons: tapping tv_dialog_favorite_cancel calls the
 * constructor's OnRetryListener, and every click on either button then dismisses the dialog.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;

public class PurchaseFailedDialog extends BaseDialog implements View.OnClickListener {

    private OnRetryListener listener;

    public PurchaseFailedDialog(Activity context, OnRetryListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_purchase_failed);
        setCancelable(false);

        TextView tvFavoriteDone = findViewById(R.id.tv_dialog_favorite_done);
        tvFavoriteDone.setOnClickListener(this);

        TextView tvFavoriteCancel = findViewById(R.id.tv_dialog_favorite_cancel);
        tvFavoriteCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tv_dialog_favorite_cancel:
                if (listener != null) {
                    // Only this button triggers the retry callback; a null listener simply skips
                    // it.
                    listener.OnRetry();
                }
                break;
            default:
        }
        // Runs after the switch for every click, so the dialog closes whether or not retry was
        // requested.
        dismiss();
    }

    public interface OnRetryListener {
        void OnRetry();
    }
}
