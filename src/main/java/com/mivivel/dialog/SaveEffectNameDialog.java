/*
 * Favorite-name prompt. A text watcher rewrites the field whenever StringUtil.filterSpace changes
 * its text, and Yes passes a non-empty name to onFavoriteNameListener. Until setListener is
 * called, clicks do nothing, including close and No. With a listener set, close and No dismiss,
 * while Yes only calls onYes and leaves the dialog open.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.utils.StringUtil;
import com.mivivel.utils.ToastUtil;

/**
 * Setting Dialog for Favorite Name
 */
public class SaveEffectNameDialog extends BaseDialog implements View.OnClickListener {
    private ImageView               ivClose;
    private EditText                etName;
    private TextView                tvNo;
    private TextView                tvYes;
    private onFavoriteNameListener  listener;

    public SaveEffectNameDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_save_effect_name);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        etName = (EditText) findViewById(R.id.et_name);
        tvNo = (TextView) findViewById(R.id.tv_no);
        tvYes = (TextView) findViewById(R.id.tv_yes);

        ivClose.setOnClickListener(this::onClick);
        etName.addTextChangedListener(nameWatcher);
        tvNo.setOnClickListener(this::onClick);
        tvYes.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Tracker.onClick(v);
        if (v == null || listener == null) return;

        int id = v.getId();
        switch (id) {
            case R.id.iv_close:
            case R.id.tv_no:
                dismiss();
                break;

            case R.id.tv_yes:       // Click button of Yes
                String name = etName.getText().toString();
                // Empty input shows a toast and returns; the text checked here has already been
                // passed through filterSpace by the watcher.
                if (name.length() == 0) {
                    ToastUtil.show(R.string.toast_length_equls_zero);
                    return;
                }
                listener.onYes(name);
                break;

            default:
                break;
        }
    }

    /**
     * Watcher of TextEdit
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            String text = charSequence.toString();
            text = StringUtil.filterSpace(text);

            // Rewrites only when filtering changed the text. setText fires this watcher again, and
            // that nested pass stops once filterSpace returns the text unchanged.
            if (!text.equals(charSequence.toString())) {
                etName.setText(text);
                // Puts the cursor at start, the offset where the edit began; if filtering drops a
                // character typed at offset 2, the cursor lands at 2.
                etName.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Listener of Yes
     */
    public interface onFavoriteNameListener {
        void onYes(String name);
    }

    public void setListener(onFavoriteNameListener listener) {
        this.listener = listener;
    }
}
