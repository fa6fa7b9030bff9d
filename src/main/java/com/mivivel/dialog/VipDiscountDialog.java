/*
 * A non-cancelable VIP discount offer with a live countdown. On the first showing it computes an
 * expiry time from now plus the configured show time and stores it in preferences. Later showings
 * reuse the stored value, so the countdown continues across openings instead of restarting. A
 * CountDownTimer updates the hh:mm:ss text every second and dismisses the dialog when time runs
 * out. dismiss is overridden to cancel that timer, and the buy and free taps are forwarded to the
 * listener.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.TimeUtil;

import java.util.Calendar;

/*
 *  VIP折扣Dialog
 *
 * */
public class VipDiscountDialog extends BaseDialog implements View.OnClickListener {
    private ImageButton ibBuy;
    private ImageButton ibFree;
    private ImageView ivClose;
    private TextView tvCountdown;
    private OnDialogVipDiscountListener listener;

    private CountDownTimer timer;
    private String nowTime;
    private String expireTime;
    /**
     * Preference key under which the expiry string is stored; VIP_DIS_EXPIRE_TIME below names the
     * preference store.
     */
    public static final String VIP_DIS_EXPIRE_TIME_KEY = "expireTimeKey";
    public static final String VIP_DIS_EXPIRE_TIME = "expireTime";

    public VipDiscountDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_discount);
        setCancelable(false);

        ibBuy = (ImageButton) findViewById(R.id.ib_buy_now);
        ibFree = (ImageButton) findViewById(R.id.ib_free_vip);
        ivClose = (ImageView) findViewById(R.id.iv_dialog_close);

        ibBuy.setOnClickListener(this::onClick);
        ibFree.setOnClickListener(this::onClick);
        ivClose.setOnClickListener(this::onClick);

        //设置充值＆领取VIP按钮
        if (!ConfigInfo.getInstance().getVipDisFreeVisible()) {
            // The free-VIP button shows only when the remote config enables it; the buy button is
            // always visible.
            ibFree.setVisibility(View.GONE);
        }

        //获取当前时间和过期时间
        tvCountdown = (TextView) findViewById(R.id.tv_vip_discount_countdown);
        nowTime = TimeUtil.getNowTimeString();
        expireTime = PreferencesUtil.getPreferences(VIP_DIS_EXPIRE_TIME, VIP_DIS_EXPIRE_TIME_KEY, "0");

        // "0" is the default returned when no expiry has been stored yet, which marks the first
        // showing.
        if (expireTime.equals("0")) {
            //第一次进入
            expireTime = TimeUtil.getExpireTimeString(nowTime, ConfigInfo.getInstance().getVipDisShowTime(), Calendar.HOUR_OF_DAY);
            PreferencesUtil.setPreferences(VIP_DIS_EXPIRE_TIME, VIP_DIS_EXPIRE_TIME_KEY, expireTime);
        }

        initTimer();
    }

    //计时器
    private void initTimer() {
        // The timer runs for the gap between now and the stored expiry, firing onTick every 1000
        // ms.
        timer = new CountDownTimer(TimeUtil.calculateTimeDif(nowTime, expireTime), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                calculateTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Closes the offer when time runs out; the overridden dismiss also cancels this
                // finished timer.
                dismiss();
            }
        };

        timer.start();
    }

    private void calculateTime(long time) {
        //设置倒计时样式
        long hour = time / 3600000;
        long minute = (time - hour * 3600000) / 60000;
        long second = (time - hour * 3600000 - minute * 60000) / 1000;

        // Values below 10 get a leading zero; hours are not capped, so 100 or more prints in full.
        tvCountdown.setText(Html.fromHtml(String.format(StringUtils.getString(R.string.dialog_limit_time_discount,
                hour >= 10 ? String.valueOf(hour) : "0" + hour,
                minute >= 10 ? String.valueOf(minute) : "0" + minute,
                second >= 10 ? String.valueOf(second) : "0" + second))));
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Tracker.onClick(view);
        // No tap works without a listener, not even close, and the dialog is non-cancelable.
        if (view == null || listener == null) {
            return;
        }

        int viewId = view.getId();
        switch (viewId) {
            case R.id.ib_buy_now:
                listener.clickBuy();
                break;
            case R.id.ib_free_vip:
                listener.clickFree();
                break;
            case R.id.iv_dialog_close:
                dismiss();
                break;
        }
    }

    public void setListener(OnDialogVipDiscountListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // timer is null if dismiss runs before onCreate. Cancelling stops later ticks from
        // updating the text and stops onFinish from dismissing again.
        if (timer != null) {
            timer.cancel();
        }

        super.dismiss();
    }

    /**
     * Implemented by the caller, which carries out the buy and free-VIP actions.
     */
    public interface OnDialogVipDiscountListener {
        void clickBuy();

        void clickFree();
    }
}
