package com.mivivel.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;

/**
 * Deregisters the account once the user confirms: the account is forgotten and the screen
 * answers with an intent, which ends the app. Backing out answers nothing.
 */
public class LogoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.logout_title);
        findViewById(R.id.btn_logout_confirm).setOnClickListener(v -> {
            AccountManager.resetAccountData(null);
            setResult(RESULT_OK, new Intent());
            finish();
        });
    }

    @Override
    protected void onLeftClick(View v) {
        dismiss();
    }
}
