/*
 * Configurable single-field name prompt. The constructor supplies the title, button labels, a
 * character limit, a format resource for the counter and an optional initial text. The watcher
 * first rewrites the field when StringUtil.filterSpace changes it, then trims input beyond
 * limitCount and refreshes the counter. Taps go to OnSaveNameListener as cancel or confirm, and
 * neither path dismisses here. With no listener set, taps are ignored.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.utils.StringUtil;
import com.mivivel.utils.ToastUtil;

public class SaveNameDialog extends BaseDialog implements View.OnClickListener {

    private Activity                        activity;
    private TextView                        tvTitle;
    private TextView                        tvCancel;
    private TextView                        tvConfirm;
    private EditText                        etContent;
    private TextView                        tvLimitCount;
    private OnSaveNameListener              listener;
    private String                          title;
    private String                          cancelName;
    private String                          confirmName;
    private String                          defContent;

    private int                             limitCount;
    private int                             strFormatRes;

    public SaveNameDialog(Activity context, String title, String cancelName,
                          String confirmName, int limitCount, int strFormatRes) {
        super(context);
        this.title = title;
        this.cancelName = cancelName;
        this.confirmName = confirmName;
        this.limitCount = limitCount;
        this.strFormatRes = strFormatRes;
    }

    /**
     * Same as the six-argument constructor but also sets the starting text; the other constructor
     * leaves defContent null.
     */
    public SaveNameDialog(Activity context, String title, String cancelName,
                          String confirmName, int limitCount, int strFormatRes, String defContent) {
        super(context);
        this.title = title;
        this.cancelName = cancelName;
        this.confirmName = confirmName;
        this.limitCount = limitCount;
        this.strFormatRes = strFormatRes;
        this.defContent = defContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_name);

        tvTitle = findViewById(R.id.tv_dialog_savename_title);
        tvLimitCount = findViewById(R.id.tv_dialog_savename_limit);
        etContent = findViewById(R.id.et_dialog_savename_content);
        // The default text is set before etWatcher is attached, so it is neither filtered nor
        // length-checked, and the counter is filled in by hand. strFormatRes must name a format
        // taking one integer, the current length.
        if (this.defContent != null) {
            etContent.setText(this.defContent);
            // Puts the cursor after the last character; a 5-character default leaves it at 5.
            etContent.setSelection(this.defContent.length());
            tvLimitCount.setText(String.format(StringUtils.getString(strFormatRes), this.defContent.length()));
        } else {
            tvLimitCount.setText(String.format(StringUtils.getString(strFormatRes), 0));
        }
        tvCancel = findViewById(R.id.tv_dialog_savename_cancel);
        tvConfirm = findViewById(R.id.tv_dialog_savename_confirm);

        tvCancel.setOnClickListener(this::onClick);
        tvConfirm.setOnClickListener(this::onClick);
        tvTitle.setText(title);
        tvCancel.setText(cancelName);
        tvConfirm.setText(confirmName);
        etContent.addTextChangedListener(etWatcher);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Tracker.onClick(view);
        if (view == null || listener == null) return;
        int id = view.getId();
        switch (id) {
            case R.id.tv_dialog_savename_cancel:
                // Cancel only notifies the listener; it does not dismiss.
                listener.cancel();
                break;

            case R.id.tv_dialog_savename_confirm:
                // Empty input shows a fixed toast instead of calling confirm.
                if (etContent.getText().toString().length() > 0) {
                    listener.confirm(etContent.getText().toString());
                } else {
                    ToastUtil.show("您未输入内容");
                }
                break;

            default:
                break;
        }
    }

    private TextWatcher etWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String text = charSequence.toString();
            text = StringUtil.filterSpace(text);

            // Rewrites only when filtering changed the text. The setText re-enters this watcher,
            // including afterTextChanged, and the cursor is put back at start, where the edit
            // began.
            if (!text.equals(charSequence.toString())) {
                etContent.setText(text);
                etContent.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                // Over limitCount, deletes from one character before the cursor to the selection
                // end. With limitCount 8 and a ninth character typed at the end, range 8–9 is
                // removed. The delete re-enters afterTextChanged, so the counter ends at the
                // trimmed length.
                if (editable.length() > limitCount) {
                    editable.delete(etContent.getSelectionStart() - 1, etContent.getSelectionEnd());
                    ToastUtil.show(R.string.dialog_input_name_too_long);
                }
            }
            tvLimitCount.setText(String.format(StringUtils.getString(strFormatRes), editable.length()));
        }
    };

    public interface OnSaveNameListener {
        void confirm(String content);

        void cancel();
    }

    public void setListener(OnSaveNameListener listener) {
        this.listener = listener;
    }
}
