/*
 * Shows the works detail list. It sets up the title bar and a vertical RecyclerView and asks
 * WorksDetailPresenter for the data. When the callback fires, it either fills the adapter or
 * replaces the scroll view with empty-state views. The back button closes the screen.
 */
package com.mivivel.business.dub.selfmade.worksdetail;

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

public class WorksDetailActivity extends BaseActivity {

    private WorksDetailPresenter presenter;
    private WorksDetailAdapter adapter;
    private RecyclerView rvWorksDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_detail);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.upload_works_detail_title);
        presenter = new WorksDetailPresenter();
        rvWorksDetail = findViewById(R.id.rv_works_details_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvWorksDetail.setLayoutManager(layoutManager);
        adapter = new WorksDetailAdapter(this);
        // The request is asynchronous: the adapter is attached below right away and receives its
        // list only when onFinish runs.
        presenter.requestWorksDetail(new BasePresenter.OnUpdateDataCallback() {
            @Override
            public void onFinish() {
                ArrayList<WorksDetailItem> worksDetailItems = (ArrayList<WorksDetailItem>) presenter.getWorksDetailItems();
                // Null means no list was ever parsed, which covers a failed request; an empty
                // parsed list still goes to the adapter and simply shows no rows.
                if (worksDetailItems == null){
                    ImageView ivNull = findViewById(R.id.iv_new_null);
                    TextView tvNull = findViewById(R.id.tv_new_null);
                    ScrollView sv = findViewById(R.id.sv_record);
                    ivNull.setVisibility(View.VISIBLE);
                    tvNull.setVisibility(View.VISIBLE);
                    sv.setVisibility(View.GONE);
                }else {
                    adapter.setDataList(worksDetailItems);
                }
            }
        });

        rvWorksDetail.setAdapter(adapter);
    }


    @Override
    protected void onLeftClick(View view) {
        finish();
    }

}
