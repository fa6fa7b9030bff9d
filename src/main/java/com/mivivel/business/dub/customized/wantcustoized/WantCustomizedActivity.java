package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.dub.DubOrderAdapter;
import com.mivivel.business.dub.customized.CustomizedPresenter;

/**
 * The orders the user published for others to dub.
 */
public class WantCustomizedActivity extends BaseActivity {

    /**
     * publish-list Type of the user's own orders.
     */
    public static final int TYPE_MINE = 2;

    private final CustomizedPresenter presenter = new CustomizedPresenter();
    private DubOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_customized);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.want_customized);
        RecyclerView list = findViewById(R.id.rv_want_customized);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DubOrderAdapter(this, DubOrderAdapter.DUB_CUSTOMIZED);
        adapter.setAcceptListListener(vpId -> {
            Intent intent = new Intent(this, ApplyOrderListActivity.class);
            intent.putExtra("vpId", vpId);
            startActivity(intent);
        });
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.requestOrderList(TYPE_MINE, () -> adapter.setmList(presenter.getDubOrderItems()));
    }

    @Override
    protected void onLeftClick(View v) {
        dismiss();
    }
}
