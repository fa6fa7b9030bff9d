/*
 * Runs a multi-step "receive free VIP" dialog whose progress lives in a static step counter. That
 * counter outlives each dialog, so its value carries over to the next instance. Each receive tap
 * calls the listener and moves step up, until the step after 2; at step 3 a tap asks AdManager for
 * the free VIP and calls onFinish. Step goes back to 1 when the dialog is cancelled or its cancel
 * button is pressed, and the status text shown at the next onCreate reflects the current step.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.utils.AnalysisReportUtil;

public class DailyFreeVipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Shared by every instance, and it only ever moves 1 to 2 to 3 here. Example: first show,
     * receive tap sets step to 2; the next dialog shows status_02, and a tap sets step to 3; the
     * dialog after that shows status_03, and a tap completes.
     */
    private static int step = 1;
    private TextView tvCancel;
    private RelativeLayout rlReceiveVip;
    private TextView tvStatus;
    private OnDailyFreeVipListener listener;
    private TextView tvHeadline;
    private Activity activity;
    private String eventId;
    private String description;

    public DailyFreeVipDialog(Activity context, String eventId, String description) {
        super(context);
        activity = context;
        this.eventId = eventId;
        this.description = description;
    }

    public DailyFreeVipDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * This constructor and the themed one leave activity, eventId and description null, so the
     * receive callback gets a null Activity and the cancel event is posted with null values.
     */
    protected DailyFreeVipDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_free_vip);

        // Fires only on cancel (back key or outside tap). The dismiss() in onClick does not
        // trigger it, so finishing a receive step keeps the progress.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                step = 1;
            }
        });

        tvCancel = findViewById(R.id.tv_cancel);
        rlReceiveVip = findViewById(R.id.rl_receive_free);
        tvCancel.setOnClickListener(this);
        tvStatus = findViewById(R.id.tv_dialog_status_content);
        rlReceiveVip.setOnClickListener(this);

        tvHeadline = findViewById(R.id.tv_dialog_headline);
        // The spans use fixed character offsets (4 to 5, and 6 to 11) into the headline resource.
        // Changing that text means moving these ranges, or setSpan may throw if the text becomes
        // shorter.
        SpannableString spannableString = new SpannableString(StringUtils.getString(R.string.dialog_daily_vip_headline));
        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
                .getColor(R.color.dialogDailyNumberFont)), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
                .getColor(R.color.dialogNeedVipHeadLine)), 6, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 6, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 6, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvHeadline.setText(spannableString);

        if (step == 2) {
            SpannableString status = new SpannableString(StringUtils.getString(R.string.dialog_daily_vip_button_status_02));
            // Shrinks only the first five characters of the step-2 status text to half size, so
            // that resource must be at least five characters long.
            status.setSpan(new RelativeSizeSpan(0.5f), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvStatus.setText(status);
        } else if (step >= 3) {
            tvStatus.setText(R.string.dialog_daily_vip_button_status_03);
        }


    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (null == listener) {
            return;
        }

        switch (clickId) {
            case R.id.rl_receive_free:
                // Every step below 3 counts as one receive: the listener is called and step moves
                // up by one. Because of this, step never goes past 3 through this code.
                if (step < 3) {
                    listener.onClickReceive(activity);
                    step += 1;
                } else if (step == 3) {
                    // The callback passed here is empty, so this dialog takes no action on the
                    // request's result; onFinish is called straight away without waiting for it.
                    AdManager.getInstance().requestFreeVip(() -> {});
                    if (null != listener) {
                        listener.onFinish();
                    }
                }
                break;
            case R.id.tv_cancel:
                // Only the cancel button resets progress and reports the analytics event; a
                // receive tap does neither.
                step = 1;
                AnalysisReportUtil.postEvent(eventId, this.description);
                break;
        }

        // Reached for any click when a listener is set, so the dialog always closes after handling
        // a tap; with no listener the early return keeps it open.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Reports the given event before showing, using the arguments rather than the constructor's
     * event fields.
     */
    public void recordPointShow(String eventId, String description) {
        AnalysisReportUtil.postEvent(eventId, description);
        show();
    }

    public interface OnDailyFreeVipListener {
        void onClickReceive(Activity activity);

        void onFinish();
    }

    public void setListener(OnDailyFreeVipListener listener) {
        this.listener = listener;
    }
}
