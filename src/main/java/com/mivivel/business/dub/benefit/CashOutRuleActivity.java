/*
 * Shows the static rules page for cashing out earnings, with a back button that closes it.
 */
package com.mivivel.business.dub.benefit;

import android.os.Bundle;
import android.view.View;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;

/**
 * The rules for cashing out earnings.
 */
public class CashOutRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out_rule);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.cash_out_rule_title);
    }

    @Override
    protected void onLeftClick(View v) {
        // The title bar's back button closes the screen through BaseActivity's dismiss().
        dismiss();
    }
}
