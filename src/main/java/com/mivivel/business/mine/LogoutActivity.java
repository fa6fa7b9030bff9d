/*
 * Deregisters the account once the user taps confirm. The logout request is sent with the user's
 * token, and only a success answer clears the account and finishes the screen with RESULT_OK.
 */
package com.mivivel.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.utils.ToastUtil;

/**
 * Deregisters the account once the user confirms: the server is told, then the account is
 * forgotten and the screen answers with an intent, which ends the app. Backing out answers
 * nothing.
 */
public class LogoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.logout_title);
        findViewById(R.id.btn_logout_confirm).setOnClickListener(v ->
                NetWork.requestWithToken(NetWork.USER_LOGOUT, null, new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        // A non-zero error code shows the server's message and keeps the account
                        // and the screen.
                        if (item.getError() != 0) {
                            ToastUtil.show(item.getMessage());
                            return;
                        }
                        // The account is cleared only after the server has accepted the logout.
                        AccountManager.resetAccountData(null);
                        // An empty intent with RESULT_OK is the signal the caller acts on; backing
                        // out sets no result.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        // A request failure only shows its message, so the user can confirm again.
                        ToastUtil.show(ex.getMessage());
                    }
                }));
    }

    @Override
    protected void onLeftClick(View v) {
        dismiss();
    }
}
