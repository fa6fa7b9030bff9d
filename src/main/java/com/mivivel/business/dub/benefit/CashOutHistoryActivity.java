/*
 * Screen listing the user's cash-out records. It requests them through BenefitRecordPresenter and,
 * once the request ends, shows them or the empty-state views. The adapter is attached only after
 * data arrives, so the RecyclerView has none until then.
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

public class CashOutHistoryActivity extends BaseActivity {

    private BenefitRecordPresenter presenter;
    private RecyclerView rvCashOut;
    private TradeHistoryAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out_history);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.cash_out_record);
        setTopBackground(R.color.colorBlack);

        presenter = new BenefitRecordPresenter();

        rvCashOut=findViewById(R.id.rv_cash_out_history_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvCashOut.setLayoutManager(linearLayoutManager);
        // true selects the cash-out form of TradeHistoryAdapter, unlike the earnings screen.
        adapter = new TradeHistoryAdapter(this, true);

        // The callback carries no data and also runs on failure, so the list is read back from the
        // presenter.
        presenter.requestCashOut(new BasePresenter.OnUpdateDataCallback() {
            @Override
            public void onFinish() {
                ArrayList<TradeHistoryItem> historyItems = (ArrayList) presenter.getCashOutRecordItems();
                // Null means no list was stored; an empty list still attaches the adapter, with no
                // rows.
                if (historyItems == null) {
                    ImageView ivNull = findViewById(R.id.iv_new_null);
                    TextView tvNull = findViewById(R.id.tv_new_null);
                    ScrollView svRecord = findViewById(R.id.sv_record);
                    ivNull.setVisibility(View.VISIBLE);
                    tvNull.setVisibility(View.VISIBLE);
                    svRecord.setVisibility(View.GONE);
                }else {
                    adapter.setDataList(historyItems);
                    // Attached only after setDataList, so the list view has no adapter when no
                    // records were stored.
                    rvCashOut.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    protected void onLeftClick(View v) {
        finish();
    }
}
