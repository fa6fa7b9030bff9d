package com.mivivel.business.dub.customized.wantaccept;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.dub.DubOrderAdapter;
import com.mivivel.business.dub.customized.CustomizedPresenter;

/**
 * Paid orders the user can apply to.
 */
public class WantAcceptActivity extends BaseActivity {

    /**
     * publish-list Type of the orders open to everyone.
     */
    public static final int TYPE_OPEN = 1;

    private final CustomizedPresenter presenter = new CustomizedPresenter();
    private DubOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_accept);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.want_accept);
        RecyclerView list = findViewById(R.id.rv_want_accept);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DubOrderAdapter(this, DubOrderAdapter.DUB_NORMAL);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.requestOrderList(TYPE_OPEN, () -> adapter.setmList(presenter.getDubOrderItems()));
    }

    @Override
    protected void onLeftClick(View v) {
        dismiss();
    }
}
