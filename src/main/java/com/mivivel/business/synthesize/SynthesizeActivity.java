/*
 * Collects up to 60 characters of text for speech synthesis and hands it to
 * SynthesizeEffectActivity under the extra key "syn". A TextWatcher keeps the character counter
 * current, trims input past the limit and enables the synthesize button once text arrives. Click
 * handling covers synthesize, done, clean and copy to clipboard. A global layout listener on the
 * decor view estimates the keyboard height on each layout pass and shows the tool bar only while
 * the keyboard looks open.
 */
package com.mivivel.business.synthesize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.synthesize.seteffect.SynthesizeEffectActivity;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.button.RoundCornerButton;

public class SynthesizeActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Tool bar row whose visibility is set by OnGlobalKeyboardChangeListener.
     */
    private RelativeLayout toolBar;
    private EditText synthesizeEditText;
    private TextView inputCountTextView;
    private RoundCornerButton synthesizeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synthesize);

        setTopTitle("文字转语音");
        setLeftButton(R.drawable.nav_back);

        updateStatusBarWithLightMode();

        toolBar = findViewById(R.id.rl_tool);
        synthesizeEditText = findViewById(R.id.et_edit);
        synthesizeEditText.addTextChangedListener(SynthesizeActivity.this);
        inputCountTextView = findViewById(R.id.tv_text_count);
        // The counter starts at 0; the format string resource takes the current length as its
        // integer argument.
        inputCountTextView.setText(String.format(StringUtils.getString(R.string.synthesize_input_count), 0));
        ImageButton copyBtn = findViewById(R.id.ib_copy);
        copyBtn.setOnClickListener(SynthesizeActivity.this);

        synthesizeBtn = findViewById(R.id.rcb_synthesize);
        synthesizeBtn.setOnClickListener(this);
        //默认置灰，只有输入后下一步可点
        synthesizeBtn.setEnabled(false);
        TextView cleanTextView = findViewById(R.id.tv_clean);
        cleanTextView.setOnClickListener(SynthesizeActivity.this);

        TextView doneTextView = findViewById(R.id.tv_done);
        doneTextView.setOnClickListener(SynthesizeActivity.this);

        // The decor view's layout listener fires on every layout pass, including the resize when
        // the soft keyboard opens or closes, which is how the tool bar follows the keyboard.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalKeyboardChangeListener());
    }

    /**
     * 跳转合成效果设置页
     */
    private void gotoSetSynthesize() {
        String synthesizeStr = synthesizeEditText.getText().toString();
        // The done action does not depend on the synthesize button's enabled state, so empty text
        // is rejected here with a toast instead of opening the effect screen.
        if (synthesizeStr.isEmpty()) {
            ToastUtil.show("请输入合成文字");
            return;
        }
        Intent synthesizeIntent = new Intent(this, SynthesizeEffectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("syn", synthesizeStr);
        synthesizeIntent.putExtras(bundle);
        startActivity(synthesizeIntent);
    }

    @Override
    protected void onLeftClick(View view) {
        super.onLeftClick(view);
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // There is no call to super, so back is handled entirely by dismiss() and the default
        // finish on back is not run here.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The synthesize button and the done action report the same event and both go through
            // gotoSetSynthesize(); done also hides the keyboard.
            case R.id.rcb_synthesize:
                AnalysisReportUtil.postEvent("2005002", "点击进行转换按钮");
                gotoSetSynthesize();
                break;
            case R.id.tv_clean:
                synthesizeEditText.setText("");
                KeyboardUtils.hideSoftInput(this);
                break;
            case R.id.tv_done:
                AnalysisReportUtil.postEvent("2005002", "点击进行转换按钮");
                gotoSetSynthesize();
                KeyboardUtils.hideSoftInput(this);
                break;
            case R.id.ib_copy:
                String synthesizeStr = synthesizeEditText.getText().toString();
                if (!synthesizeStr.isEmpty()) {
                    // Only non-empty text is copied, as a plain-text clip through the
                    // application's clipboard service; empty text just shows a toast.
                    ClipboardManager clipboardManager = (ClipboardManager) BaseApplication.getInstance().getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", synthesizeStr);
                    //剪贴板只接受ClipData类型的内容
                    clipboardManager.setPrimaryClip(mClipData);
                    ToastUtil.show(StringUtils.getString(R.string.synthesize_copy_success));
                }else{
                    ToastUtil.show(StringUtils.getString(R.string.synthesize_copy_is_null));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        //这里做输入字符数的控制
        if (s.length() > 0) {
            // Worked case: typing a 61st character at the end puts the cursor at 61, so delete(60,
            // 61) removes that character. The edit re-enters this watcher, and the counter then
            // shows 60.
            if (s.length() > 60) {
                s.delete(synthesizeEditText.getSelectionStart() - 1, synthesizeEditText.getSelectionEnd());
                ToastUtil.show("输入超过长度限制");
            }
            // The counter shows the length after any trimming.
            inputCountTextView.setText(String.format(StringUtils.getString(R.string.synthesize_input_count), s.length()));
            synthesizeBtn.setEnabled(true);
        }
    }

    private class OnGlobalKeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            //窗口可见区域
            final Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int screenHeight = ScreenUtils.getScreenHeight();
            // Keyboard height is the screen height minus the bottom of the visible frame. On a
            // 2000 px screen, a visible bottom of 1200 gives 800, above the 400 threshold of one
            // fifth, so the tool bar is shown; a bottom of 1950 gives 50 and hides it.
            int keyboardHeight = screenHeight - rect.bottom;
            if (Math.abs(keyboardHeight) > screenHeight / 5) {
                //键盘弹出
                toolBar.setVisibility(View.VISIBLE);
            } else {
                //键盘隐藏
                toolBar.setVisibility(View.GONE);
            }
        }
    }
}
