/*
 * Shows a consent dialog that back press and outside taps cannot close, with three tappable link
 * ranges in its message text. Tapping a link opens MineProtocalActivity with a url and title read
 * from string resources. onCreate builds the spannable once and reuses it if onCreate runs again.
 * Agreeing saves the agreement flag, dismisses the dialog and then calls the listener given to
 * setListener, so setListener must be called before the user can tap agree. Declining ends the
 * app's own process.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.mine.MineProtocalActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.PreferencesUtil;

public class AgreementDialog extends BaseDialog implements View.OnClickListener {
    private OnAgreementListener listener;
    private TextView doneTextView;
    private TextView cancelTextView;
    /**
     * Built lazily in onCreate; the null check keeps the spans from being attached a second time
     * if the dialog is created again.
     */
    private SpannableStringBuilder spannable;
    /**
     * Chooses which set of hard-coded span offsets applies, because the English and Chinese
     * resource strings place the link words at different character positions.
     */
    private boolean isEnglish = false;
    /**
     * Kept as an Activity because showAgreement starts an activity from it.
     */
    private Activity context;

    public AgreementDialog(Activity context) {
        super(context);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);

        isEnglish = ConfigInfo.isEnglishLanguage();

        if (spannable == null) {
            spannable = new SpannableStringBuilder();
            spannable.append(ResourceHelper.getString(R.string.dialog_agreement_content));

            ClickableSpan serviceClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 点击服务协议
                    showAgreement(R.string.service_agreement_url, R.string.service_agreement);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the link range in a fixed blue with no underline or shadow; all three
                    // spans share this styling.
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            // "服务协议"所在位置可点击
            spannable.setSpan(serviceClick, isEnglish ? 403 : 114, isEnglish ? 422 : 120, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 点击隐私协议
                    showAgreement(R.string.privacy_protocol_url, R.string.privacy_protocol);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            // "隐私协议"所在位置可点击
            spannable.setSpan(privacyClick, isEnglish ? 427 : 121, isEnglish ? 443 : 127, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan userClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 点击用户协议
                    showAgreement(R.string.user_protocol_url, R.string.user_protocol);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            spannable.setSpan(userClick, isEnglish ? 385 : 107, isEnglish ? 401 : 113, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // 富文本处理，变成链接模式
        }

        doneTextView = (TextView) findViewById(R.id.tv_agreement_done);
        doneTextView.setOnClickListener(this);
        cancelTextView = (TextView) findViewById(R.id.tv_agreement_cancel);
        cancelTextView.setOnClickListener(this);

        TextView messageTextView = (TextView) findViewById(R.id.tv_agreement_message);
        // LinkMovementMethod is what routes taps to the ClickableSpan onClick methods; without it
        // the spans only change colour.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the press background that a tapped link would otherwise
        // show.
        messageTextView.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        messageTextView.setText(spannable);

        // Back press and outside taps are ignored, so the user must pick one of the two buttons.
        setCancelable(false);
    }

    /**
     * 展示协议内容
     *
     * @param contentId 网页链接地址
     * @param titleId   协议页面标题
     */
    private void showAgreement(int contentId, int titleId) {
        // Passes the link and title, both resolved from resource ids at tap time, as extras under
        // the keys url and title.
        Intent ppIntent = new Intent(context, MineProtocalActivity.class);
        Bundle ppBundle = new Bundle();
        ppBundle.putString("url", ResourceHelper.getString(contentId));
        ppBundle.putString("title", ResourceHelper.getString(titleId));
        ppIntent.putExtras(ppBundle);
        context.startActivity(ppIntent);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int clickId = view.getId();
        switch (clickId) {
            case R.id.tv_agreement_cancel:
                // 断开程序
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case R.id.tv_agreement_done:
                // The flag is saved before dismiss and before the listener runs, so the choice is
                // stored even if the listener's own work fails.
                PreferencesUtil.setAgreementSetting(true);
                dismiss();
                listener.OnAgreenClick();
                break;
        }
    }

    public void setListener(OnAgreementListener listener) {
        this.listener = listener;
    }

    /**
     * Callback run after consent has been saved and the dialog dismissed.
     */
    public interface OnAgreementListener {
        void OnAgreenClick();
    }
}
