/*
 * Screen listing the user's earnings records. It asks BenefitRecordPresenter for them and, when
 * the request ends, either fills the list or swaps it for the empty-state views. The RecyclerView
 * and adapter are attached before the request, so rows appear as soon as setDataList runs.
 */
package com.mivivel.business.dub.benefit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BasePresenter;

import java.util.ArrayList;

public class BenefitHistoryActivity extends BaseActivity {

    private BenefitRecordPresenter presenter;
    private RecyclerView rvHistory;
    private TradeHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefit_history);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.dub_benefit_item_01);
        setTopBackground(R.color.colorBlack);

        presenter = new BenefitRecordPresenter();

        rvHistory = findViewById(R.id.rv_benefit_history_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(linearLayoutManager);
        // false selects the earnings form of TradeHistoryAdapter; CashOutHistoryActivity passes
        // true.
        adapter = new TradeHistoryAdapter(this, false);
        rvHistory.setAdapter(adapter);

        // onFinish runs after success and after failure and carries no data, so the list is read
        // back from the presenter.
        presenter.requestBenefit(new BasePresenter.OnUpdateDataCallback() {
            @Override
            public void onFinish() {
                ArrayList<TradeHistoryItem> benefitRecordItems = (ArrayList) presenter.getBenefitRecordItems();

                // Null means no list was ever stored, as after a failed request; an empty list
                // still goes to the adapter and shows no rows instead of the empty-state views.
                if (benefitRecordItems == null) {
                    ImageView ivNull = findViewById(R.id.iv_new_null);
                    TextView tvNull = findViewById(R.id.tv_new_null);
                    ScrollView svRecord = findViewById(R.id.sv_record);
                    ivNull.setVisibility(View.VISIBLE);
                    tvNull.setVisibility(View.VISIBLE);
                    svRecord.setVisibility(View.GONE);
                } else {
                    adapter.setDataList(benefitRecordItems);
                }
            }
        });
    }

    @Override
    protected void onLeftClick(View v) {
        finish();
    }
}
