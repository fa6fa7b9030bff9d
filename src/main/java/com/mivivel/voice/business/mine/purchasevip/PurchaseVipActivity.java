/*
 * Shows the VIP purchase screen: account id and name, VIP expiry and icon, a grid of recharge
 * plans fetched through the presenter, and a fixed list of benefit rows. onCreate builds the views
 * first and then asks the presenter for plans. The grid adapter exists only after that callback
 * runs, starting with the first plan checked and its price on the buy button. User info is
 * requested again on each resume and redrawn by updateUserInfo. Tapping a plan moves the check
 * mark and the button price, and tapping buy passes the checked plan's fields to PaymentActivity.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.payment.PaymentActivity;
import com.mivivel.voice.helper.ResourceHelper;
import com.mivivel.voice.utils.AnalysisReportUtil;

import java.util.ArrayList;

public class PurchaseVipActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private PurchaseVipAdapter adapter;
    private PurchaseVipPresenter presenter;
    private ArrayList<PurchaseVipItem> items;
    private GridView gvRecharge;
    private TextView tvUserID;
    private TextView tvUserName;
    private TextView tvExpireDate;
    private TextView tvVipPrice;
    private Button btnPurchase;
    private ImageView ivVipIcon;
    private RelativeLayout rlPurchase;
    private RecyclerView lvIntroduce;
    private VipIntroduceAdapter introduceAdapter;

    /**
     * Five fixed benefit rows, each an icon with a title string and a content string, built when
     * the activity instance is created.
     */
    private ArrayList<VipIntroduceItem> introduceItems = new ArrayList<VipIntroduceItem>() {{
        add(new VipIntroduceItem(R.drawable.purchase_no_ad, StringUtils.getString(R.string.item_introduce_title_0), StringUtils.getString(R.string.item_introduce_content_0)));
        add(new VipIntroduceItem(R.drawable.purchase_voice_package, StringUtils.getString(R.string.item_introduce_title_1), StringUtils.getString(R.string.item_introduce_content_1)));
        add(new VipIntroduceItem(R.drawable.purchase_vip_sign, StringUtils.getString(R.string.item_introduce_title_2), StringUtils.getString(R.string.item_introduce_content_2)));
        add(new VipIntroduceItem(R.drawable.purchase_vip_area, StringUtils.getString(R.string.item_introduce_title_3), StringUtils.getString(R.string.item_introduce_content_3)));
        add(new VipIntroduceItem(R.drawable.purchase_prior, StringUtils.getString(R.string.item_introduce_title_4), StringUtils.getString(R.string.item_introduce_content_4)));
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_vip);
        updateStatusBarWithLightMode();
        setLeftButton(R.drawable.nav_back);
        setTopTitle("超级会员");
        initView();
        presenter = new PurchaseVipPresenter();
        // adapter stays null until this callback runs. The grid click listener is attached here
        // too, so plan taps are wired only after plans arrive.
        presenter.requestPurchaseVipItems(() -> {
            items = presenter.getPurchaseVipItems();
            adapter = new PurchaseVipAdapter(items, R.layout.item_vip_option);
            // Checks plan 0 by default, so checkPosition and the button price agree from the
            // start.
            adapter.updateCheckItem(0);
            // Fills the button's format string with the first plan's price.
            btnPurchase.setText(String.format(StringUtils.getString(R.string.purchase_buy_right_now), items.get(0).getPrice()));
            gvRecharge.setAdapter(adapter);
            gvRecharge.setOnItemClickListener(this);
        });
        presenter.requestUserInfo(() -> updateUserInfo());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes account data whenever the screen returns to the foreground, for example after
        // PaymentActivity finishes.
        presenter.requestUserInfo(() -> updateUserInfo());
    }

    private void initView() {
        tvUserID = findViewById(R.id.tv_vip_Id);
        tvUserName = findViewById(R.id.tv_vip_name);
        tvExpireDate = findViewById(R.id.tv_vip_expire_date);
        tvVipPrice = findViewById(R.id.tv_vip_price);
        gvRecharge = findViewById(R.id.gv_vip_option);
        btnPurchase = findViewById(R.id.btn_purchase_now);
        btnPurchase.setOnClickListener(this);
        // The id and name come from the locally held account, before any network refresh.
        tvUserID.setText(String.format(ResourceHelper.getString(R.string.mine_user_info_id), AccountManager.getId()));
        tvUserName.setText(String.format(StringUtils.getString(R.string.mine_user_info_name), AccountManager.getUserName()));

        lvIntroduce = findViewById(R.id.lv_introduce);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        lvIntroduce.setLayoutManager(manager);
        introduceAdapter = new VipIntroduceAdapter(this);
        introduceAdapter.setDataList(introduceItems);
        lvIntroduce.setAdapter(introduceAdapter);

        // Draws VIP state from the current AccountManager data, before the requested user info
        // arrives.
        updateUserInfo();
    }

    private void updateUserInfo() {
        // Only VIP accounts show the expiry text. For other accounts the view is hidden.
        if (AccountManager.isVip()) {
            tvExpireDate.setText(String.format(StringUtils.getString(R.string.vip_expiration_recharged), AccountManager.getVipDateFormat()));
        } else {
            tvExpireDate.setVisibility(View.GONE);
        }

        // The icon is looked up again on each call, and its background changes only for VIP
        // accounts. Non-VIP accounts keep the layout's default.
        ivVipIcon = findViewById(R.id.iv_no_vip_icon);
        if (AccountManager.isVip()) {
            ivVipIcon.setBackgroundResource(R.drawable.mine_vip);
        }
    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PurchaseVipItem item = adapter.getItem(position);
        // The event is posted on every tap, including taps on the plan that is already checked.
        AnalysisReportUtil.postEvent("2010003", "点击套餐次数");
        // Tapping the already-checked plan changes nothing else.
        if (!item.isChecked) {
            adapter.updateCheckItem(position);
            btnPurchase.setText(String.format(StringUtils.getString(R.string.purchase_buy_right_now), item.getPrice()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_purchase_now) {
            // The presenter list and the adapter hold the same list object, so the adapter's
            // checked index points at the same plan here.
            PurchaseVipItem item = presenter.getPurchaseVipItem(adapter.getCheckPosition());
            Intent intent = new Intent(this, PaymentActivity.class);
            // PaymentActivity receives the plan as the extras name, price, unit, symbol and id.
            Bundle bundle = new Bundle();
            bundle.putString("name", item.getName());
            bundle.putString("price", item.getPrice());
            bundle.putString("unit", item.getUnit());
            bundle.putString("symbol", item.getUnitSymbol());
            bundle.putInt("id", item.getId());
            intent.putExtras(bundle);
            startActivity(intent);
            AnalysisReportUtil.postEvent("2010004", "会员页点击立即购买");
        }
    }
}
