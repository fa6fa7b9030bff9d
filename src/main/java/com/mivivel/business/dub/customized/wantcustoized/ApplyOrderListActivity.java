/*
 * Lists the applications for one voice package and lets the owner reject one, agree to one, or
 * open it in ApplyOrderDetailActivity. The list reloads from the presenter on every onResume, so
 * it refreshes after returning from the detail screen. Reject and agree each pass through a
 * confirm InfoTipsDialog that carries the row position as its code; confirming sends status 2 or
 * 1. Try and download both open the detail screen with the order as JSON under "item".
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.dub.customized.CustomizedPresenter;
import com.mivivel.dialog.InfoTipsDialog;

import java.util.ArrayList;

public class ApplyOrderListActivity extends BaseActivity {
    private RecyclerView rvApplyOrder;
    private ApplyOrderAdapter adapter;
    private CustomizedPresenter presenter;
    private int vpId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_order_list);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.apply_order_list_title);
        presenter = new CustomizedPresenter();
        Bundle bundle = getIntent().getExtras();
        // Every request on this screen uses the package id passed under "vpId".
        vpId = bundle.getInt("vpId");

        rvApplyOrder = findViewById(R.id.rv_apply_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvApplyOrder.setLayoutManager(layoutManager);
        adapter = new ApplyOrderAdapter(this);
        adapter.setListener(onApplyOrderListener);
        // Nothing is loaded here; onResume, which follows onCreate, triggers the first load.
        rvApplyOrder.setAdapter(adapter);
    }

    private void setData() {
        if (presenter == null) return;
        presenter.requestApplyList(vpId, listCallback);
    }

    private BasePresenter.OnUpdateDataCallback listCallback = new BasePresenter.OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            ArrayList<ApplyOrderItem> items = (ArrayList<ApplyOrderItem>) presenter.getApplyOrderItems();
            // A null result shows the empty state and hides the list container and tips. A
            // non-null list, even an empty one, goes to the adapter.
            if (items == null) {
                ImageView imgNull = findViewById(R.id.iv_new_null);
                TextView tvNull = findViewById(R.id.tv_new_null);
                ScrollView container = findViewById(R.id.sv_apply_list);
                TextView tvTips = findViewById(R.id.tv_apply_tips);
                imgNull.setVisibility(View.VISIBLE);
                tvNull.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                tvTips.setVisibility(View.GONE);
            } else {
                adapter.setDataList(items);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    @Override
    protected void onLeftClick(View v) {
        finish();
    }

    private ApplyOrderAdapter.OnApplyOrderListener onApplyOrderListener = new ApplyOrderAdapter.OnApplyOrderListener() {
        @Override
        public void OnClickReject(int position) {
            String tips = StringUtils.getString(R.string.apply_order_reject);
            // The row position travels as the dialog code and comes back in clickConfirm.
            infoTipDialogShow(tips, position, doubleRejectListener);
        }

        @Override
        public void OnClickAgree(int position) {
            String tips = StringUtils.getString(R.string.apply_order_confirm);
            infoTipDialogShow(tips, position, doubleAgreeListener);
        }

        @Override
        public void OnClickTry(ApplyOrderItem item) {
            // Try and download open the same screen; the detail screen chooses its mode from the
            // item's status.
            Intent intent = new Intent(ApplyOrderListActivity.this, ApplyOrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("item", GsonUtils.toJson(item));
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void OnClickDownload(ApplyOrderItem item) {
            Intent intent = new Intent(ApplyOrderListActivity.this, ApplyOrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("item", GsonUtils.toJson(item));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    private InfoTipsDialog.InfoTipsDoubleBtnListener doubleAgreeListener = new InfoTipsDialog.InfoTipsDoubleBtnListener() {
        @Override
        public void clickConfirm(int code) {
            if (presenter == null || adapter == null)
                return;
            ApplyOrderItem orderItem = adapter.getItem(code);
            // Agreeing sends status 1 and reloads the whole list, so the row's new state comes
            // from the server.
            presenter.requestApplyStatus(orderItem.vpId, orderItem.userId, 1, new BasePresenter.OnUpdateDataCallback() {
                @Override
                public void onFinish() {
                    setData();
                }
            });
        }

        @Override
        public void clickCancel() {
        }
    };

    private InfoTipsDialog.InfoTipsDoubleBtnListener doubleRejectListener = new InfoTipsDialog.InfoTipsDoubleBtnListener() {
        @Override
        public void clickConfirm(int code) {
            if (presenter == null || adapter == null)
                return;
            ApplyOrderItem orderItem = adapter.getItem(code);
            // Rejecting sends status 2 and removes only that row locally without a reload. code is
            // the position captured when the dialog opened.
            presenter.requestApplyStatus(orderItem.vpId, orderItem.userId, 2, new BasePresenter.OnUpdateDataCallback() {
                @Override
                public void onFinish() {
                    adapter.remove(code);
                }
            });
        }

        @Override
        public void clickCancel() {
        }
    };

    private void infoTipDialogShow(String strShow, int code, InfoTipsDialog.InfoTipsDoubleBtnListener doubleListener) {
        // A fresh two-button dialog is built on each tap, carrying the row position as its code.
        InfoTipsDialog dialog = new InfoTipsDialog(this, code);
        dialog.doubleBtn = true;
        dialog.strContent = strShow;
        dialog.picResourceId = R.drawable.ic_info_tips_warning;
        dialog.setDoubleListener(doubleListener);
        dialog.show();
    }
}
