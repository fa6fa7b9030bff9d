/*
 * Screen for sending a text report: the user types up to 120 characters, a counter shows the
 * length, and submit sends the text with device and app details. Empty text shows a prompt dialog
 * instead of sending. On success the input is cleared, the counter is reset and a dialog opens
 * whose back callback closes the screen. A failure shows a network toast and clears account data
 * on a 401.
 */
package com.mivivel.business.voicepackage.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.dialog.InfringeDialog;
import com.mivivel.dialog.PermissionTutorialDialog;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AppParametersUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.button.RoundCornerButton;

import java.util.HashMap;
import java.util.Map;

public class VoicePackageInfringeActivity extends BaseActivity implements View.OnClickListener, TextWatcher
{

    private RoundCornerButton rcbSubmit;

    private TextView infringeContent;

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_package_infringe);

        setTopTitle(R.string.infringe_top_title);
        setLeftButton(R.drawable.nav_back);

        updateStatusBarWithLightMode();

        rcbSubmit = (RoundCornerButton) findViewById(R.id.rcb_submit_infringe);
        rcbSubmit.setOnClickListener(this);

        infringeContent = (TextView) findViewById(R.id.tv_infringe_text_count);
        // Fills the counter format with 0, since nothing has been typed yet.
        infringeContent.setText(String.format(StringUtils.getString(R.string.infringe_input_count), 0));

        editText = (EditText) findViewById(R.id.et_infringe);
        editText.addTextChangedListener(this);

    }

    @Override
    protected void onLeftClick(View v)
    {
        super.onLeftClick(v);

        // Runs the base handling first, then closes the screen through dismiss.
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Empty text skips this block, so the counter is only refreshed here while text remains.
        if (editable.length() > 0)
        {
            if (editable.length() > 120)
            {
                // Over 120 characters, removes the text from one before the selection start to the
                // selection end; e.g. typing a 121st character at the end with the cursor at 121
                // deletes the range 120 to 121, bringing the length back to 120. Changing the
                // Editable here makes Android call afterTextChanged again, which then updates the
                // counter for the new length.
                editable.delete(editText.getSelectionStart() - 1, editText.getSelectionEnd());
                ToastUtil.show("输入超过长度限制");
            }

            infringeContent.setText(String.format(StringUtils.getString(R.string.infringe_input_count), editable.length()));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rcb_submit_infringe:
                String str = editText.getText().toString();
                // Only an exactly empty string is blocked; text made only of spaces is sent.
                if (str.equals(""))
                {
                    InfringeDialog infringeDialog = new InfringeDialog(VoicePackageInfringeActivity.this, new InfringeDialog.OnInfringeDialogListener()
                    {
                        @Override
                        public void onBackActivty()
                        {

                        }
                    }, "请输入你要反馈的内容...");
                    infringeDialog.show();
                    return;
                }

                Map<String, Object> params = new HashMap<>();
                // "an" is a fixed app name; "sv" and "mt" come from the device's SDK incremental
                // and model.
                params.put("an", "魔音变声器");
                params.put("sv", AppParametersUtil.getSDKIncremental());
                params.put("mt", AppParametersUtil.getSystemModel());
                params.put("rm", str);

                // "av" and "pv" are both filled with the app version name.
                params.put("av", AppUtils.getAppVersionName());
                params.put("pv", AppUtils.getAppVersionName());

                NetWork.requestWithToken("https://api.example/user/Question", JSON.toJSONString(params), new TaskCallback()
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        System.out.println("=test= :" + result);
                        editText.setText("");
                        infringeContent.setText(String.format(StringUtils.getString(R.string.infringe_input_count), 0));
                        InfringeDialog.OnInfringeDialogListener activtylistener = new InfringeDialog.OnInfringeDialogListener()
                        {
                            @Override
                            public void onBackActivty()
                            {
                                dismiss();
                            }
                        };

                        // The dialog's activity comes from PermissionTutorialDialog.getActivity()
                        // rather than this screen; its back callback closes this screen.
                        InfringeDialog infringeDialog = new InfringeDialog(PermissionTutorialDialog.getActivity(), activtylistener, null);
                        infringeDialog.show();
                    }

                    @Override
                    public void onFailed(Exception e)
                    {
                        ToastUtil.show(R.string.toast_net_not_good);
                        // A "401" message clears account data, after the toast is shown.
                        if (e.getMessage().equals(String.valueOf(401)))
                        {
                            AccountManager.resetAccountData(null);
                        }
                    }
                });

                break;

            default:
                break;
        }
    }

}
