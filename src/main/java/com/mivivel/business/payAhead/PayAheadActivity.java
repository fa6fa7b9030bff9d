/*
 * Records the day's showing in preferences on create, then offers three buttons: buy VIP, try it
 * free, or go on to MainActivity. The first two open their screens on top of this one. When the
 * user comes back as VIP, onResume sends them on to the main screen and closes this one. In
 * VIP-only mode the go-on button is hidden.
 */
package com.mivivel.business.payAhead;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.PreferencesUtil;

/**
 * The VIP offer shown before the main screen to a user who isn't VIP: buy VIP, try the voice
 * changer for free, or (unless the app is VIP only) go on.
 */
public class PayAheadActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ahead);
        // The showing is counted in onCreate only, so coming back from a screen opened on top does
        // not count it again.
        PreferencesUtil.updateDailyFreeAheadShow();
        findViewById(R.id.btn_pay_ahead_vip).setOnClickListener(this);
        findViewById(R.id.btn_pay_ahead_free).setOnClickListener(this);
        View later = findViewById(R.id.btn_pay_ahead_later);
        later.setOnClickListener(this);
        if (ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_ONLY_VIP) {
            later.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs when the screen first shows, so a user who is already VIP passes straight
        // to the main screen.
        if (AccountManager.isVip()) {
            toMain();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pay_ahead_vip) {
            startActivity(new Intent(this, PurchaseVipActivity.class));
        } else if (id == R.id.btn_pay_ahead_free) {
            startActivity(new Intent(this, FreeExperienceActivity.class));
        } else {
            toMain();
        }
    }

    private void toMain() {
        // finish keeps this offer out of the back stack behind the main screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
