/*
 * Earnings screen: shows gold and diamond balances and totals from AccountManager, a two-entry
 * menu leading to the earnings history and the cash-out rules, and a top-right button that opens a
 * QQ chat with the configured cash-out contact. Balances are drawn once from the account data
 * already held, then again after NetWork.requestUserInfo calls back, so newer values replace the
 * old ones.
 */
package com.mivivel.business.dub.benefit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.mine.MineListItem;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;
import com.mivivel.utils.QQUtils;

import java.util.ArrayList;

public class DubBenefitActivity extends BaseActivity {
    private TextView tvDiamondBalance, tvGoldBalance, tvDiamondTotal, tvGoldTotal;
    private RecyclerView rvBenefit;
    private DubBenefitAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_benefit);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.dub_benefit_title);
        setRightButton(StringUtils.getString(R.string.dub_benefit_right_title));
        setTopBackground(R.color.colorBlack);

        tvDiamondBalance = findViewById(R.id.tv_personal_diamond_num);
        tvGoldBalance = findViewById(R.id.tv_personal_gold_num);
        tvDiamondTotal = findViewById(R.id.tv_self_made_vp_benefit);
        tvGoldTotal = findViewById(R.id.tv_accept_order_benefit);

        // The first pass uses whatever AccountManager holds now; the lambda redraws once the
        // user-info request returns.
        setData();
        NetWork.requestUserInfo(() -> {
            setData();
        });
        //列表
        rvBenefit = findViewById(R.id.rv_benefit_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvBenefit.setLayoutManager(linearLayoutManager);
        adapter = new DubBenefitAdapter(this);
        adapter.setDataList(getListItem());
        adapter.setListener(itemClickListener);
        rvBenefit.setAdapter(adapter);
    }

    /**
     * Totals are formatted into string resources, so each resource needs one placeholder that
     * matches the type of its total.
     */
    private void setData() {
        tvGoldBalance.setText(String.valueOf(AccountManager.getGoldBalance()));
        tvDiamondBalance.setText(String.valueOf(AccountManager.getDiamondBalance()));
        tvGoldTotal.setText(String.format(StringUtils.getString(R.string.dub_accept_order_benefit), AccountManager.getGoldTotal()));
        tvDiamondTotal.setText(String.format(StringUtils.getString(R.string.dub_self_made_vp_benefit), AccountManager.getDiamondTotal()));
    }

    /**
     * The order matters: itemClickListener maps position 0 to the history screen and 1 to the
     * rules screen.
     */
    private ArrayList<MineListItem> getListItem() {
        return new ArrayList<MineListItem>() {
            {
                add(new MineListItem(R.string.dub_benefit_item_01, R.drawable.dub_benefit_history));
                add(new MineListItem(R.string.dub_benefit_item_02, R.drawable.dub_benefit_rule));
            }
        };
    }

    @Override
    protected void onLeftClick(View v) {
        finish();
    }

    @Override
    protected void onRightClick(View v) {
        // The cash-out contact is read from ConfigInfo at click time, not when the screen is
        // created.
        QQUtils.toQQChar(this, ConfigInfo.getInstance().getCashOutQQ());
    }

    /**
     * Positions must follow the order in getListItem; any other position does nothing.
     */
    private DubBenefitAdapter.OnBenefitItemClickListener itemClickListener = new DubBenefitAdapter.OnBenefitItemClickListener() {
        @Override
        public void onItemClick(int position) {
            switch (position) {
                case 0:
                    startActivity(new Intent(DubBenefitActivity.this, BenefitHistoryActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(DubBenefitActivity.this, CashOutRuleActivity.class));
                    break;
            }
        }
    };
}
