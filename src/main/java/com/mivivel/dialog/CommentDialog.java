/*
 * Bottom-anchored text-entry dialog for writing a comment, built through the nested Builder, which
 * copies a starting draft, a hint and a Listener into the dialog. onCreate lays out the window at
 * full width along the bottom, then binds views, fills them and wires listeners, in that order
 * because the later steps use views found by initView. Text leaves through Listener: onSendClick
 * gets the trimmed text on send, and onDismiss gets the remaining trimmed text whenever the dialog
 * closes. The dialog also closes itself once the soft keyboard height drops to zero.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.KeyboardUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.button.RoundCornerButton;

/**
 * 评论的时候弹出的输入框对话框
 * 样式如下：
 * --------------------------------------
 * |                                    |
 * |                                    |
 * |        e t _ i n p u t _ a r e a  |      --> 这里是输入框区域
 * |                                    |
 * |                                    |
 * |        b t n _ s e n d _ f l o a t|      --> 这里是发送按钮
 * --------------------------------------
 * <p>
 * 开放的Api：setPreString、setHintText、setListener
 * 方式采用Builder模式
 */
public class CommentDialog extends BaseDialog {

    public String preString, hintText;
    public EditText mInput;
    public RoundCornerButton mSendBtn;
    public Listener listener;

    /**
     * Only Builder.create calls this, so the fields are fixed at build time and read later in
     * onCreate.
     */
    private CommentDialog(Builder builder) {
        super(builder.context);
        this.preString = builder.preString;
        this.hintText = builder.hintText;
        this.listener = builder.listener;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_comment);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.BottomInAndOutStyle;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        initView();
        initData();
        initListener();
    }

    public final void initView() {
        mInput = findViewById(R.id.et_input);
        mSendBtn = findViewById(R.id.btn_send_float);
        // The keyboard opens on creation; the soft-input listener registered in initListener
        // closes the dialog when its height returns to zero.
        KeyboardUtils.showSoftInput(mInput);
    }

    public final void initData() {
        if (!TextUtils.isEmpty(preString)) {
            mInput.setText(preString);
            // Puts the cursor after the pre-filled text so typing continues the draft.
            mInput.setSelection(preString.length());
        }
        if (!TextUtils.isEmpty(hintText)) {
            mInput.setHint(hintText);
        }
        // Runs after the text is set, so a pre-filled draft that is blank or only spaces leaves
        // the send button disabled.
        refreshBtnEnable();
    }

    @Override
    public void dismiss() {
        View view = getCurrentFocus();
        if(view instanceof TextView) {
            KeyboardUtils.hideSoftInput(mInput);
        }
        // Removes the keyboard listener registered in initListener before closing, so it does not
        // keep calling dismiss for this dialog.
        KeyboardUtils.unregisterSoftInputChangedListener(BaseDialog.getActivity().getWindow());
        super.dismiss();
    }

    public final void initListener() {
        //这个Dialog关闭的时候，把输入框内容回传给监听器
        setOnDismissListener(dialogInterface -> {
            if (null != listener) {
                listener.onDismiss(mInput.getText().toString().trim());
            }
        });

        mSendBtn.setOnClickListener(view -> {
            Tracker.onClick(view);
            send();
        });

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int curLength = s.length();
                // Past 100 characters, the character just before the cursor is removed and a toast
                // shown; e.g. typing a 101st character at the end deletes it again, bringing the
                // length back to 100.
                if (curLength >= 0 && curLength > (100)) {
                    s.delete(mInput.getSelectionStart() - 1, mInput.getSelectionEnd());
                    ToastUtil.show(R.string.synthesize_page_toast_input_too_long);
                }
                refreshBtnEnable();
            }
        });

        mInput.setOnEditorActionListener((v, actionId, event) -> {
            // Lets the keyboard's send key act like the send button; returning true marks the
            // action as handled.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                send();
                return true;
            }
            return false;
        });

        KeyboardUtils.registerSoftInputChangedListener(BaseDialog.getActivity(), height -> {
            if (height == 0) {
                dismiss();
            }
        });
    }

    public final void send() {
        String msg = mInput.getText().toString().trim();
        // Blank or whitespace-only text shows a toast and returns, leaving the dialog open and the
        // listener uncalled.
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show("请输入内容");
            return;
        }
        if (listener != null) {
            listener.onSendClick(msg);
        }
        // Clearing before dismiss means the dismiss listener then reports an empty string, so the
        // caller's preview drops the sent draft.
        mInput.setText("");
        dismiss();
    }

    public final void refreshBtnEnable() {
        String inputStr = mInput.getText().toString().trim();
        boolean hasContent = !TextUtils.isEmpty(inputStr);
        mSendBtn.setEnabled(hasContent);
    }

    /**
     * One send fires both callbacks: onSendClick with the message, then onDismiss with an empty
     * string.
     */
    public interface Listener {

        /**
         * 第一个是Dismiss的时候，回传输入框内容
         */
        void onDismiss(String inputStr);

        /**
         * 第二个是发送按钮点击的时候
         */
        void onSendClick(String msg);
    }

    public static class Builder {
        public Activity context;
        public String preString;
        public String hintText;
        public Listener listener;

        public Builder(@NonNull Activity context) {
            this.context = context;
        }

        public Builder setPreString(String preString) {
            this.preString = preString;
            return this;
        }

        public Builder setHintText(String hintText) {
            this.hintText = hintText;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without showing; the caller must call show(), which runs onCreate and reads the
         * values set here.
         */
        public CommentDialog create() {
            return new CommentDialog(this);
        }
    }
}
