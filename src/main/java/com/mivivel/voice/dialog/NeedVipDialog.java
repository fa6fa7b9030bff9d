/*
 * Tells the user that VIP is needed, offering a purchase button and a free-VIP-by-ad link. The
 * link's text depends on the public static step shared across instances, and cancelling the dialog
 * resets step to 1. The purchase button reports an event and opens PurchaseVipActivity but leaves
 * the dialog open; the free link hands off to the listener and closes the dialog.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.voice.utils.AnalysisReportUtil;

public class NeedVipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Public and static, so other code can set it. This class only reads it in onCreate and resets
     * it on cancel; it never increments it.
     */
    public static int step = 1;
    private OnNeedVipDialogListener listener;
    private Button btnRecharge;
    private TextView tvFreeVip;
    private Activity activity;
    //事件id
    private String eventId;
    private String eventContent;

    public NeedVipDialog(Activity context, String eventId, String description) {
        super(context);
        activity = context;
        this.eventId = eventId;
        this.eventContent = description;
    }

    /**
     * This constructor leaves activity and the event fields null, so onClickAd receives null and
     * the purchase event is posted with null values.
     */
    public NeedVipDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_need_vip);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                step = 1;
            }
        });

        tvFreeVip = findViewById(R.id.tv_free_vip);
        btnRecharge = findViewById(R.id.btn_to_unlock);

        btnRecharge.setOnClickListener(this);
        tvFreeVip.setOnClickListener(this);

        // The label is picked once, when the dialog is created, so changing step while the dialog
        // is showing does not update the text.
        if (step >= 2) {
            tvFreeVip.setText(StringUtils.getString(R.string.dialog_need_vip_to_get));
        } else {
            tvFreeVip.setText(StringUtils.getString(R.string.dialog_need_vip_to_free));
        }

    }

    @Override
    public void onClick(View v) {
        // Without a listener, both the purchase button and the free link are ignored, even though
        // the purchase path does not itself use the listener.
        if (null == listener) {
            return;
        }

        int clickId = v.getId();
        switch (clickId) {
            case R.id.btn_to_unlock:
                // The event is posted before the purchase screen opens, and there is no dismiss on
                // this path, so the dialog is still showing when the user comes back.
                AnalysisReportUtil.postEvent(eventId, this.eventContent);
                Intent intent = new Intent(getActivity(), PurchaseVipActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.tv_free_vip:
                // The listener is called first and the dialog closed afterwards; the Activity
                // passed is the one given to the constructor.
                listener.onClickAd(activity);
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(OnNeedVipDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnNeedVipDialogListener {
        void onClickAd(Activity activity);
    }
}
