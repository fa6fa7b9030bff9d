/*
 * Shows a consent dialog that cannot be cancelled, with three links embedded in one resource
 * string, and blocks the app until the user answers. Each link opens MineProtocalActivity, passing
 * the URL and title strings for that link. Accepting saves the consent flag, closes the dialog and
 * calls the listener; declining kills the process. setListener must be called before the user can
 * press accept, because onClick calls the listener without a null check.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.business.mine.MineProtocalActivity;
import com.mivivel.voice.helper.ResourceHelper;
import com.mivivel.voice.utils.PreferencesUtil;

public class AgreementDialog extends BaseDialog implements View.OnClickListener {

    private TextView doneTextView;
    private TextView cancelTextView;
    private OnAgreementListener listener;
    /**
     * Built once and then reused, so a second onCreate on the same instance does not add duplicate
     * spans on top of the existing ones.
     */
    private SpannableStringBuilder spannable;

    private Activity context;

    public AgreementDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);

        if (spannable == null) {
            spannable = new SpannableStringBuilder();
            spannable.append(ResourceHelper.getString(R.string.dialog_agreement_content));
            // Each of the three ClickableSpans draws its range in the same colour, with no
            // underline and no shadow, and differs only in which URL and title resources it opens.
            ClickableSpan serviceClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showAgreement(R.string.service_agreement_url, R.string.service_agreement);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();

                }
            };
            // The span ranges are fixed character offsets into the resource text (end exclusive).
            // If that string is reworded or translated, these offsets no longer fall on the link
            // words, and an offset past the end of the text makes setSpan throw.
            spannable.setSpan(serviceClick, 114, 120, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showAgreement(R.string.privacy_protocol_url, R.string.privacy_protocol);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();

                }
            };
            spannable.setSpan(privacyClick, 121, 127, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            ClickableSpan userClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showAgreement(R.string.user_protocol_url, R.string.user_protocol);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();

                }
            };
            // This range, 107 to 113, sits in front of the service range (114 to 120) and the
            // privacy range (121 to 127), with one character between each, so the three links
            // appear in the order user, service, privacy.
            spannable.setSpan(userClick, 107, 113, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        doneTextView = (TextView) findViewById(R.id.tv_agreement_done);
        doneTextView.setOnClickListener(this);

        cancelTextView = (TextView) findViewById(R.id.tv_agreement_cancel);
        cancelTextView.setOnClickListener(this);

        TextView messageTextView = (TextView) findViewById(R.id.tv_agreement_message);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without this
        // line the links render but do nothing when tapped.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the whole link range from flashing in the default
        // selection colour while it is pressed.
        messageTextView.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        messageTextView.setText(spannable);

        // Back and outside taps are ignored, so the only ways out are the two buttons.
        setCancelable(false);
    }

    /**
     * Starts the activity from the Activity passed to the constructor, not from the dialog's own
     * context, and passes both values as resolved strings under the keys "url" and "title".
     */
    private void showAgreement(int urlId, int titleId) {
        Intent ppIntent = new Intent(context, MineProtocalActivity.class);
        Bundle ppBundle = new Bundle();
        ppBundle.putString("url", ResourceHelper.getString(urlId));
        ppBundle.putString("title", ResourceHelper.getString(titleId));
        ppIntent.putExtras(ppBundle);
        context.startActivity(ppIntent);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tv_agreement_done:
                // The flag is saved before dismissing and before notifying the listener, so any
                // code the listener runs already sees consent as given.
                PreferencesUtil.setAgreementSetting(true);
                dismiss();
                listener.OnAgreenClick();
                break;
            case R.id.tv_agreement_cancel:
                // Declining ends the whole app process immediately, rather than just closing the
                // dialog.
                Process.killProcess(Process.myPid());
                break;
            default:
                break;
        }
    }

    public void setListener(OnAgreementListener listener) {
        this.listener = listener;
    }


    public interface OnAgreementListener {
        void OnAgreenClick();
    }
}
