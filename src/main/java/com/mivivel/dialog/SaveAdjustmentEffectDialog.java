/*
 * Name prompt for saving an adjustment effect. The field starts with the constructor's name, a
 * counter follows the field's length, and save passes the entered text to
 * OnSaveAdjustmentEffectsListener. afterTextChanged keeps the text within a limit parsed from the
 * dialog_save_max_size string resource. Until setListener is called, every button just dismisses.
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
import com.mivivel.utils.ToastUtil;

public class SaveAdjustmentEffectDialog extends BaseDialog implements View.OnClickListener, TextWatcher {

    private TextView                            tvCancel;
    private TextView                            tvSave;
    private EditText                            etName;
    private TextView                            tvTextCount;
    private OnSaveAdjustmentEffectsListener     listener;
    private String defaultName;

    public SaveAdjustmentEffectDialog(Activity context, String name) {
        super(context);
        this.defaultName = name;
    }

    public SaveAdjustmentEffectDialog(Activity context, int themeResId, String name) {
        super(context, themeResId);
        this.defaultName = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adjustment_effect);
        tvCancel = findViewById(R.id.tv_dialog_save_adjustment_cancel);
        tvSave = findViewById(R.id.tv_dialog_save_adjustment_done);
        etName = findViewById(R.id.et_dialog_save_adjustment_edit);
        tvTextCount = findViewById(R.id.tv_text_count);

        tvSave.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        etName.addTextChangedListener(this);

        // This 0 is overwritten at once: the setText below runs after the watcher is attached, so
        // afterTextChanged shows the default name's length.
        tvTextCount.setText(String.format(StringUtils.getString(R.string.dialog_save_adjustment_input_count),
                0));
        etName.setText(defaultName, TextView.BufferType.EDITABLE);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int id = view.getId();
        if (listener == null) {
            dismiss();
        } else if (id == R.id.tv_dialog_save_adjustment_done) {
            // An empty name shows a toast and returns before dismiss, leaving the dialog open for
            // another try.
            if (etName.getText().length() == 0) {
                ToastUtil.show(R.string.dialog_not_input_name);
                return;
            }
            listener.onClickSave(etName.getText().toString());
            dismiss();
        } else {
            dismiss();
        }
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
            // The limit is read from a string resource and parsed with Integer.parseInt on every
            // edit.
            int maxInputName = Integer.parseInt(StringUtils.getString(R.string.dialog_save_max_size));
            if (s.length() > maxInputName) {
                // Deletes from one character before the cursor to the selection end. With a limit
                // of 10 and the cursor at 11 after an eleventh character is typed, range 10–11
                // drops that character. Editing the Editable re-enters this watcher, which then
                // sets the counter from the shortened text.
                s.delete(etName.getSelectionStart() - 1, etName.getSelectionEnd());
                ToastUtil.show(R.string.dialog_input_name_too_long);
            }
        }
        tvTextCount.setText(String.format(StringUtils.getString(R.string.dialog_save_adjustment_input_count),
                s.length()));
    }

    /**
     * Interface OnSaveAdjustmentEffectsListener for save adjustment effects
     */
    public interface OnSaveAdjustmentEffectsListener {
        void onClickSave(String effectName);
    }

    public void setListener(OnSaveAdjustmentEffectsListener listener) {
        this.listener = listener;
    }

}
