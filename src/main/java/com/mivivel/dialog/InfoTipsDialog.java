/*
 * Shows an image-and-text tip with either one acknowledgement button or a confirm/cancel pair,
 * chosen by the public doubleBtn flag. onCreate reads the public fields, so they must be set
 * before the dialog is first shown. Clicks go through onClick, which dismisses the dialog. It
 * reports to InfoTipsListener for the single button, or to InfoTipsDoubleBtnListener for the pair,
 * passing the position given at construction on confirm.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;

public class InfoTipsDialog extends BaseDialog implements View.OnClickListener {

    public String strContent;
    public String strBtn;
    public String strCancel;
    public String strConfirm;
    public boolean doubleBtn = false;
    public int picResourceId;
    /**
     * Passed back unchanged in clickConfirm; it is zero when the one-argument constructor is used.
     */
    private int position;
    private ImageView ivPic;
    private TextView tvContent;

    private TextView tvTitle;
    private TextView tvBtn;
    private InfoTipsDoubleBtnListener doubleListener;
    private RelativeLayout rlDoubleBtn;
    private TextView tvConfirm;
    private TextView tvCancel;
    private InfoTipsListener listener;

    public InfoTipsDialog(Activity context) {
        super(context);
    }

    public InfoTipsDialog(Activity context, int position) {
        super(context);
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info_tips);
        // Not cancelable, so back presses do not close it and only the buttons do.
        setCancelable(false);
        ivPic = (ImageView) findViewById(R.id.iv_dialog_tips_pic);
        tvContent = (TextView) findViewById(R.id.tv_dialog_tips_content);
        ivPic.setImageResource(picResourceId);
        tvContent.setText(strContent);
        tvBtn = (TextView) findViewById(R.id.tv_dialog_tips_btn);
        // The two-button form shows the title, left-aligns the content and hides the single
        // button; the title keeps whatever text the layout gives it.
        if (doubleBtn) {
            tvTitle = (TextView) findViewById(R.id.tv_dialog_tips_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvContent.setGravity(Gravity.LEFT);
            rlDoubleBtn = (RelativeLayout) findViewById(R.id.rl_double_btn);
            rlDoubleBtn.setVisibility(View.VISIBLE);
            tvBtn.setVisibility(View.GONE);
            tvConfirm = (TextView) findViewById(R.id.tv_dialog_tips_double_confirm);
            tvCancel = (TextView) findViewById(R.id.tv_dialog_tips_double_cancel);
            tvConfirm.setOnClickListener(this::onClick);
            tvCancel.setOnClickListener(this::onClick);
        } else {
            // In the single-button form strBtn labels the button; a null strBtn leaves it blank.
            tvBtn.setText(strBtn);
            tvBtn.setOnClickListener(this::onClick);
        }
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Tracker.onClick(v);
        if (v == null) return;
        switch (v.getId()) {
            // The single button dismisses before calling back, while the pair call back first and
            // then dismiss; each case dismisses whether or not a listener is set.
            case R.id.tv_dialog_tips_btn:
                dismiss();
                if (listener != null) listener.clickKnow();
                break;
            case R.id.tv_dialog_tips_double_confirm:
                if (doubleListener != null) doubleListener.clickConfirm(position);
                dismiss();
                break;
            case R.id.tv_dialog_tips_double_cancel:
                if (doubleListener != null) doubleListener.clickCancel();
                dismiss();
                break;
        }
    }

    /**
     * 单按钮回调
     */
    public interface InfoTipsListener {
        void clickKnow();
    }

    public void setListener(InfoTipsListener listener) {
        this.listener = listener;
    }

    /**
     * 双按钮回调
     */
    public interface InfoTipsDoubleBtnListener {
        void clickConfirm(int position);

        void clickCancel();
    }

    public void setDoubleListener(InfoTipsDoubleBtnListener listener) {
        this.doubleListener = listener;
    }

}
