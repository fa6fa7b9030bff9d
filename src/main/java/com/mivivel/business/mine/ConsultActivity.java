/*
 * Shows the consult screen, whose button opens the app's QQ group through QQUtils. The back button
 * closes it.
 */
package com.mivivel.business.mine;

import android.os.Bundle;
import android.view.View;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.utils.QQUtils;

/**
 * Asks questions in the app's QQ group.
 */
public class ConsultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.item_mine_title_06);
        // The activity is passed as the context that QQUtils uses to open the group.
        findViewById(R.id.btn_join_qq_group).setOnClickListener(v -> QQUtils.toQQGroup(this));
    }

    @Override
    protected void onLeftClick(View v) {
        dismiss();
    }
}
