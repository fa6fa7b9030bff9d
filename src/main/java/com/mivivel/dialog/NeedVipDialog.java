/*
 * Prompts the user to get VIP either by buying it or by watching an ad, and tracks progress
 * through the static step counter that all instances share. onCreate lays out the buttons by step:
 * at step 1 the main button leads to purchase and the second to the ad, and at steps 2 and 3 these
 * roles swap and a step caption appears. The purchase route dismisses, optionally reports the
 * event given at construction and opens PurchaseVipActivity. The ad route needs a network and
 * hands off to the listener's onClickAd. If no listener is set, no button does anything.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.payAhead.FreeExperienceActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.AppParametersUtil;
import com.mivivel.utils.ToastUtil;

/**
 * 需要开通VIP的弹框
 */
public class NeedVipDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Static, so the value carries over between dialogs. This class only resets it to 1 (on close,
     * on cancel, or when the ad button is hidden) and reads it to choose labels and routes.
     */
    public static int step = 1;  //此为成为会员的第几步
    private ImageView ivClose;
    private RelativeLayout button1;
    private TextView button2;
    private TextView stepText;
    private TextView button1ShowText;
    private TextView tvFree;

    private OnNeedVipDialogListener listener;

    /**
     * When true, the dialog can be cancelled, the close icon moves to the left and cancelling
     * notifies the listener; when false, the dialog is not cancelable.
     */
    private boolean isEffects = false;
    private boolean showADButton = true; //内购模式下隐藏广告按钮
    /**
     * Only the two event constructors set this; with the theme constructor it stays null and is
     * passed to the listener as null.
     */
    private Activity activity;

    private String eventId;
    private String eventContent;


    public NeedVipDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    public NeedVipDialog(Activity context, String eventId, String eventContent) {
        super(context);
        activity = context;
        this.eventId = eventId;
        this.eventContent = eventContent;
    }

    public NeedVipDialog(Activity context, String eventId, String eventContent, boolean isEffects) {
        super(context);
        activity = context;
        this.eventId = eventId;
        this.eventContent = eventContent;
        this.isEffects = isEffects;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_need_vip);
        // The ad button is offered only in free mode; any other mode hides it below and pins step
        // to 1, so the main button leads to purchase.
        showADButton = ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE;
        if (!isEffects) setCancelable(false);
        // Cancelling resets step, and only the isEffects form tells the listener and reports the
        // close event.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                step = 1;
                if (isEffects && listener != null) {
                    listener.onClickCancel(activity);
                    AnalysisReportUtil.postEvent("2004015", "领会员弹窗点击关闭按钮");
                }
            }
        });

        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        if (isEffects) {
            // Moves the close icon from the right edge to the left by adding ALIGN_PARENT_LEFT and
            // clearing ALIGN_PARENT_RIGHT.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivClose.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            ivClose.setLayoutParams(layoutParams);
        }

        button1 = (RelativeLayout) findViewById(R.id.rl_dialog_button1);
        button2 = (TextView) findViewById(R.id.tv_dialog_button2);
        stepText = (TextView) findViewById(R.id.tv_step_text);
        button1ShowText = (TextView) findViewById(R.id.tv_button1_show_text);
        tvFree = (TextView) findViewById(R.id.tv_free_exit);
        tvFree.setOnClickListener(this);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        if (!showADButton) {
            button2.setVisibility(View.INVISIBLE);
            step = 1;
        }
        if (AppParametersUtil.getChannel().equals("huawei")) {
            tvFree.setVisibility(View.VISIBLE);
        }
        // Steps outside 1 to 3 leave the layout's default texts.
        if (step == 1) {
            stepText.setVisibility(View.GONE);
            stepText.setText("");
            button1ShowText.setText(getContext().getString(R.string.dialog_need_vip_to_unlock));
            button2.setBackground(null);
            button2.setText(getContext().getString(R.string.dialog_need_vip_to_free));
        } else if (step == 2 || step == 3) {
            stepText.setVisibility(View.VISIBLE);
            // The caption shows step minus one, so step 2 shows 1 and step 3 shows 2.
            stepText.setText(String.format(StringUtils.getString(R.string.dialog_need_vip_to_get), step - 1));
            button1ShowText.setText(getContext().getString(R.string.dialog_need_vip_goon));
            button2.setBackgroundResource(R.drawable.bg_dialog_need_vip_button);
            button2.setTextColor(getContext().getResources().getColor(R.color.dialogBtnFont));
            button2.setText(getContext().getString(R.string.dialog_need_vip_to_unlock));
        }
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Every button, close included, needs a listener; without one, clicks are ignored and the
        // dialog stays open.
        if (listener == null) return;
        switch (v.getId()) {
            case R.id.iv_close:
                listener.onClickClose();
                step = 1;
                dismiss();
                break;
            case R.id.rl_dialog_button1:
                // At step 1 the main button buys and the second watches an ad; at later steps the
                // two swap, matching the labels set in onCreate.
                if (step == 1) {
                    toVip();
                } else {
                    toAD();
                }
                break;
            case R.id.tv_dialog_button2:
                if (step == 1) {
                    toAD();
                } else {
                    toVip();
                }
                break;
            case R.id.tv_free_exit:
                //华为渠道免费使用
                getContext().startActivity(new Intent(getActivity(), FreeExperienceActivity.class));
                break;
            default:
                break;
        }
    }

    private void toAD() {
        // An APN type of 0 is treated as offline: a toast is shown and the dialog stays open.
        // Otherwise the ad view is reported with the current step before handing off to the
        // listener.
        if (NetWork.getAPNType() != 0) {
            AnalysisReportUtil.postUserEvent("1001005", "用户观看领会员广告", String.valueOf(step));
            listener.onClickAd(activity);
            dismiss();
        } else {
            ToastUtil.show(com.mivivel.R.string.voice_effects_toast_net_error);
        }
    }

    /**
     * Dismisses first, reports the event only when both id and content were given, then opens the
     * purchase screen.
     */
    private void toVip() {
        dismiss();
        if (eventId != null && eventContent != null) {
            AnalysisReportUtil.postEvent(eventId, eventContent);
        }
        Intent intent = new Intent(getActivity(), PurchaseVipActivity.class);
        getContext().startActivity(intent);
    }


    /**
     * Only onClickAd must be implemented; close and cancel default to doing nothing.
     */
    public interface OnNeedVipDialogListener {
        default void onClickClose() {
        }

        default void onClickCancel(Activity activity) {
        }

        void onClickAd(Activity activity);
    }

    public void setListener(OnNeedVipDialogListener listener) {
        this.listener = listener;
    }

}
