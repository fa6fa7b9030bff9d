/*
 * Dialog that asks for a name under which to save an adjustment effect, keeps the name to at most
 * 10 characters and shows a live character count. The text watcher trims overlong input and
 * refreshes the counter after each edit. A click on save hands the non-empty name to the listener
 * registered through setListener, then closes the dialog.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.utils.ToastUtil;

public class SaveAdjustmentEffectDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    private TextView tvCancel;
    private TextView tvSave;
    private EditText etName;
    /**
     * Prefilled into the edit box in onCreate; it passes through the same 10-character trim as
     * typed text.
     */
    private String defaultName;
    private TextView tvTextCount;
    private OnSaveAdjustmentEffectsListener listener;

    public SaveAdjustmentEffectDialog(Activity context, String defaultName) {
        super(context);
        this.defaultName = defaultName;
    }

    public SaveAdjustmentEffectDialog(Activity context, int themeResId, String defaultName) {
        super(context, themeResId);
        this.defaultName = defaultName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adjustment_effect);
        tvCancel = (TextView) findViewById(R.id.tv_dialog_save_adjustment_cancel);
        tvSave = (TextView) findViewById(R.id.tv_dialog_save_adjustment_done);
        etName = (EditText) findViewById(R.id.et_dialog_save_adjustment_edit);
        tvTextCount = (TextView) findViewById(R.id.tv_text_count);

        tvSave.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        etName.addTextChangedListener(this);
        tvTextCount.setText(String.format((String) StringUtils.getString(R.string.dialog_save_adjustment_input_count), 0));
        // Set after the watcher is attached, so the counter and the length limit also apply to the
        // prefilled name.
        etName.setText(defaultName, EditText.BufferType.EDITABLE);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        // With no listener, either button just closes the dialog and the empty-name check below is
        // skipped.
        if (listener == null) {
            dismiss();
            return;
        }

        if (clickId == R.id.tv_dialog_save_adjustment_done) {
            if (etName.getText().length() == 0) {
                ToastUtil.show("您还未输入名字~");
                return;
            }

            listener.onClickSave(etName.getText().toString());
        }
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            // Typing one character into a 10-character name gives length 11 with the caret at 11,
            // so the range 10 to 11, the character just before the caret, is removed. Each
            // deletion fires this watcher again, so trimming repeats until the length is back to
            // 10. With the caret at 0, everything past index 10 is cut in one step.
            if (s.length() > 10) {
                int selStart = etName.getSelectionStart();
                if (selStart > 0) {
                    s.delete(selStart - 1, etName.getSelectionEnd());
                } else {
                    s.delete(10, s.length());
                }
                ToastUtil.show("输入超过长度限制");
            }
        }

        // Runs on every change, including the trims above, so the count ends at the final length.
        tvTextCount.setText(String.format((String) StringUtils.getString(R.string.dialog_save_adjustment_input_count), s.length()));
    }

    public void setListener(OnSaveAdjustmentEffectsListener listener) {
        this.listener = listener;
    }

    public interface OnSaveAdjustmentEffectsListener{
         void onClickSave(String name);
    }
}
