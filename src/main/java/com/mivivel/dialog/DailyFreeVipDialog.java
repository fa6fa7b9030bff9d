/*
 * Offers the user VIP access either by buying it or, in free app mode, by watching ads over up to
 * three steps. The current step is held in a static field that every instance shares. onCreate
 * restyles the two buttons from that step, and onClick routes each button to either the purchase
 * screen or the ad listener. This class only ever sets the step to 1: on close, or when ads are
 * not offered.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public class DailyFreeVipDialog extends BaseDialog implements View.OnClickListener {
    private OnDailyFreeVipListener listener;
    private TextView button1;
    private TextView button2;
    private ImageView closeButton;
    /**
     * True only in MODE_FREE; when it is false the ad button is hidden and the step is reset to 1.
     */
    private boolean showADButton = true;
    /**
     * Static, so the step survives dismissing and recreating the dialog; values other than 1 to 3
     * leave the buttons with their layout defaults.
     */
    public static int step = 1;
    private TextView tvFree;
    private Activity activity;

    /**
     * Reported when the close icon is tapped; toVip also compares it with a fixed id to send an
     * extra event. Both fields stay null with the other constructors.
     */
    private String eventId;
    private String description;

    public DailyFreeVipDialog(Activity context, int theme) {
        super(context, theme);
    }

    public DailyFreeVipDialog(Activity context, String eventId, String description) {
        super(context);
        activity = context;

        this.eventId = eventId;
        this.description = description;
    }

    protected DailyFreeVipDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_free_vip);

        showADButton = ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE;

        setCancelable(false);

        closeButton = findViewById(R.id.iv_close);
        button1 = findViewById(R.id.tv_dialog_button1);
        button2 = findViewById(R.id.tv_dialog_button2);
        tvFree = findViewById(R.id.tv_free_exit);
        tvFree.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);

        if (!showADButton) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            button2.setVisibility(View.INVISIBLE);
            step = 1;
        }

        // The free-experience link is made visible only for the huawei channel; on other channels
        // it keeps its layout visibility.
        if(AppParametersUtil.getChannel().equals("huawei")){
            tvFree.setVisibility(View.VISIBLE);
        }

        // At step 1, button1 buys and button2 is the text-only ad offer. At steps 2 and 3, button1
        // shows the ad progress image and button2 becomes the buy button, matching the routing in
        // onClick.
        if (step == 1) {
            button1.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
            button2.setBackground(null);
            button2.setText(getContext().getResources().getString(R.string.dialog_daily_button2_text));
        } else if (step == 2) {
            button1.setBackgroundResource(R.drawable.ic_dialog_free_step1);
            button2.setText("");
            button2.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
        } else if (step == 3) {
            button1.setBackgroundResource(R.drawable.ic_dialog_free_step2);
            button2.setText("");
            button2.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int clickId = view.getId();

        // Without a listener every button, including close, does nothing.
        if (listener == null) {
            return;
        }
        switch (clickId) {
            case R.id.iv_close:
                step = 1;
                AnalysisReportUtil.postEvent(eventId, description);
                dismiss();
                break;
            case R.id.tv_dialog_button1:
                // At steps above 3 button1 does nothing, while button2 still goes to purchase.
                if (step <= 3) {
                    if (step == 1) {
                        toVip();
                    } else {
                        addStep();
                    }
                }
                break;
            case R.id.tv_dialog_button2:
                if (step == 1) {
                    addStep();
                } else {
                    toVip();
                }
                break;
            case R.id.tv_free_exit:
                getContext().startActivity(new Intent(getActivity(), FreeExperienceActivity.class));
                break;
        }
    }

    private void addStep() {
        // 0 表示无网络
        if (NetWork.getAPNType() != 0) {
            AnalysisReportUtil.postUserEvent("1001005", "用户观看领会员广告", String.valueOf(step));
            listener.onClickReceive(activity);
            dismiss();
        } else {
            ToastUtil.show(R.string.voice_effects_toast_net_error);
        }
    }

    private void toVip() {
        // Dismisses before starting PurchaseVipActivity, and starts it through getContext rather
        // than the stored activity.
        dismiss();
        if (eventId.equals("2002005")) {
            AnalysisReportUtil.postEvent("2002007", "点击半价开会员按钮");
        }

        Intent intent = new Intent(getActivity(), PurchaseVipActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Posts the show event first and then shows; calling show directly skips the event.
     */
    public void recordPointShow(String eventId, String description) {
        AnalysisReportUtil.postEvent(eventId, description);
        show();
    }

    public void setListener(OnDailyFreeVipListener listener) {
        this.listener = listener;
    }

    public interface OnDailyFreeVipListener {
        void onClickReceive(Activity context);
    }
}
