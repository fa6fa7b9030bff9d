/*
 * Shows the application records for one voice package and lets the user convert a record into a
 * self-made package. onCreate reads the vpId extra and builds the presenter, layout manager and
 * adapter. onResume then calls setData, which asks CustomizedPresenter for the list and, once it
 * finishes, either shows the empty-state views or hands the list to the adapter. The adapter's
 * resultListener routes row taps back here: an upload tap fetches the apply detail and opens
 * SelfMadeActivity, and a benefit tap opens DubBenefitActivity.
 */
package com.mivivel.business.dub.customized.wantaccept.personalresult;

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
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.customized.CustomizedPresenter;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
import com.mivivel.dialog.ConvertLoadingDialog;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：定制发布详情页（申请个人定制记录页）
 */
public class PersonalResultActivity extends BaseActivity {

    private RecyclerView rvPersonalResult;
    private PersonalResultAdapter adapter;
    /**
     * Created anew on every upload tap and dismissed when that tap's detail request finishes.
     */
    private ConvertLoadingDialog loadingDialog;

    private CustomizedPresenter presenter;
    /**
     * Voice package id from the launching intent; it stays 0 when the intent has no extras, and
     * that 0 is still sent with the request.
     */
    private int vpId = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_personal_result);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.personal_result);
        setTopBackground(R.color.colorBlack);

        Bundle bdExtras = getIntent().getExtras();
        if (bdExtras != null) {
            // Bundle.getInt returns 0 when the key is absent.
            vpId = bdExtras.getInt("vpId");
        }

        presenter = new CustomizedPresenter();
        rvPersonalResult = findViewById(R.id.rv_personal_result);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvPersonalResult.setLayoutManager(layoutManager);
        // The adapter is attached to the RecyclerView only once data arrives in setData, so the
        // list stays blank until the first request finishes.
        adapter = new PersonalResultAdapter(this);
    }

    private void setData(int vpId) {
        // The callback carries no data; results are read back from the presenter's stored list
        // inside onFinish.
        presenter.requestPersonalResultList(vpId, new BasePresenter.OnUpdateDataCallback() {
            @Override
            public void onFinish() {
                List<PersonalResultItem> list = presenter.getPersonalResultItems();
                // Only a null list shows the empty-state image and text and hides the record
                // scroll view; a non-null list, even an empty one, goes to the adapter branch.
                if (list == null) {
                    ImageView ivNull = findViewById(R.id.iv_new_null);
                    TextView tvNull = findViewById(R.id.tv_new_null);
                    ScrollView sv = findViewById(R.id.sv_record);
                    ivNull.setVisibility(View.VISIBLE);
                    tvNull.setVisibility(View.VISIBLE);
                    sv.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.iv_new_null).setVisibility(View.GONE);
                    findViewById(R.id.tv_new_null).setVisibility(View.GONE);
                    findViewById(R.id.sv_record).setVisibility(View.VISIBLE);
                    adapter.setDataList(list);
                    // The listener is set before setAdapter because bindView attaches click
                    // handlers only when a listener already exists.
                    adapter.setListener(resultListener);
                    rvPersonalResult.setAdapter(adapter);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter == null) {
            presenter = new CustomizedPresenter();
        }
        // Loading here rather than in onCreate refreshes the records each time the page returns to
        // the foreground, for example after SelfMadeActivity closes.
        setData(vpId);
    }

    @Override
    protected void onLeftClick(View view) {
        finish();
    }

    //结果页接口
    private PersonalResultAdapter.OnPersonalResultListener resultListener =
            new PersonalResultAdapter.OnPersonalResultListener() {
                @Override
                public void OnClickUpload(int position) {
                    if (presenter == null || adapter == null) {
                        return;
                    }
                    loadingDialog = new ConvertLoadingDialog(PersonalResultActivity.this);
                    loadingDialog.show();
                    // The tapped record's id and the account id identify the application whose
                    // detail items are requested.
                    presenter.requestApplyDetail(adapter.getItem(position).id, Integer.valueOf(AccountManager.getId()), new BasePresenter.OnUpdateDataCallback() {
                        @Override
                        public void onFinish() {
                            ArrayList<MadeVoiceItem> mvItemArrayList = (ArrayList<MadeVoiceItem>) presenter.getApplyDetailItems();
                            if (mvItemArrayList != null) {
                                Intent intent = new Intent(PersonalResultActivity.this, SelfMadeActivity.class);
                                Bundle bundle = new Bundle();
                                // exitType 2 and the JSON form of the detail items are the extras
                                // handed to SelfMadeActivity.
                                bundle.putInt("exitType", 2);
                                bundle.putString("items", GsonUtils.toJson(mvItemArrayList));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                ToastUtil.show(StringUtils.getString(R.string.toast_pay_item_no_select));
                            }
                            // Dismissed after both branches, so the dialog closes whether the page
                            // navigates away or shows the toast.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void OnClickBenefit() {
                    startActivity(new Intent(PersonalResultActivity.this, DubBenefitActivity.class));
                }
            };
}
