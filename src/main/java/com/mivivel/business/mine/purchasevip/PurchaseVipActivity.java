/*
 * Shows the VIP purchase screen: the user's name and id, an expiry date for logged-in VIP members,
 * a fixed grid of benefits, fixed testimonials and a list of plans loaded by PurchaseVipPresenter.
 * When the plans arrive, the first one is selected and its price goes on the pay button. A
 * discount dialog may then open. Both the pay button and the dialog's buy action require an SMS
 * login, opening LoginActivity otherwise, before sending the plan to PaymentActivity. Every resume
 * requests user info again, which also closes the discount dialog once the user is a VIP.
 */
package com.mivivel.business.mine.purchasevip;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.login.LoginActivity;
import com.mivivel.business.payment.PaymentActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.VipDiscountDialog;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.QQUtils;
import com.mivivel.utils.TimeUtil;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 购买VIP界面
 */

public class PurchaseVipActivity extends BaseActivity implements View.OnClickListener, PurchaseVipAdapter.OnRechargeClickListener {

    /**
     * A stored expiry of "0" means no expiry was recorded, and isExpire treats it as expired.
     */
    private static final String EXPIRE_TIME_DEFAULT = "0";
    private TextView tvUserName;
    private TextView tvUserID;
    private RecyclerView rvRecharge;
    private ImageView ivVipIcon;
    private TextView tvExpireDate;
    private TextView tvPayNow;
    private TextView tvDiscountDesc;

    private PurchaseVipAdapter adapter;
    private ArrayList<PurchaseVipItem> items;

    private PurchaseVipPresenter presenter;

    private RelativeLayout rlTop;
    private RelativeLayout rlPurchase;

    protected RecyclerView rvIntroduce;
    protected VipIntroduceAdapter introduceAdapter;
    /**
     * Filled in an instance initializer, so the strings are read when the activity object is
     * created, before onCreate.
     */
    protected ArrayList<VipIntroduceItem> introduceItems = new ArrayList<VipIntroduceItem>() {{
        add(new VipIntroduceItem(R.drawable.purchase_no_ad, StringUtils.getString(R.string.item_introduce_title_0)));
        add(new VipIntroduceItem(R.drawable.purchase_vip_game, StringUtils.getString(R.string.item_introduce_title_5)));
        add(new VipIntroduceItem(R.drawable.purchase_voice_package, StringUtils.getString(R.string.item_introduce_title_1)));
        add(new VipIntroduceItem(R.drawable.purchase_lot_effect, StringUtils.getString(R.string.item_introduce_title_6)));
    }};

    protected RecyclerView rvSay;
    protected VipSayAdapter sayAdapter;
    protected ArrayList<VipSayItem> sayItems = new ArrayList<VipSayItem>() {{
        add(new VipSayItem(R.drawable.ic_vip_say_avatar_01, StringUtils.getString(R.string.item_say_content_0)));
        add(new VipSayItem(R.drawable.ic_vip_say_avatar_02, StringUtils.getString(R.string.item_say_content_1)));
        add(new VipSayItem(R.drawable.ic_vip_say_avatar_03, StringUtils.getString(R.string.item_say_content_2)));
    }};

    protected VipDiscountDialog vipDiscountDialog;

    /**
     * Buy needs an SMS login and a loaded plan list, which a non-null adapter shows, before it
     * pays for the presenter's getOneLifeRecharge plan. Free opens a QQ chat with the contact in
     * ConfigInfo.
     */
    private VipDiscountDialog.OnDialogVipDiscountListener discountListener = new VipDiscountDialog.OnDialogVipDiscountListener() {
        @Override
        public void clickBuy() {
            if (!AccountManager.isSmsLogin()) {
                Intent intent = new Intent(PurchaseVipActivity.this, LoginActivity.class);
                startActivity(intent);
                return;
            }
            if (adapter != null && presenter != null) {
                gotoPay(presenter.getOneLifeRecharge());
            } else {
                ToastUtil.show(R.string.toast_net_not_good);
            }
        }

        @Override
        public void clickFree() {
            QQUtils.toQQChar(PurchaseVipActivity.this, ConfigInfo.getInstance().getDiscountQQ());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_vip);

        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.purchase_vip_page_title);
        setTopBackground(R.color.bgPurchase);

        // Runs before the request so that rvRecharge exists when the callback attaches the
        // adapter.
        initView();

        presenter = new PurchaseVipPresenter();
        // Until this callback runs, adapter stays null, so paying shows the network toast and
        // getPurchaseVipItem returns null.
        presenter.requestPurchaseVipItems(() -> {
            items = presenter.getPurchaseVipItems();

            adapter = new PurchaseVipAdapter(this, this);
            adapter.setDataList(items);
            // The first plan is read directly, so the loaded list must not be empty.
            adapter.updateCheckItem(0);

            setPurchaseButtonText(items.get(0).getUnitSymbol() + items.get(0).getPrice(), items.get(0).getDiscountDesc());

            rvRecharge.setAdapter(adapter);

            // 开关为on、已过期、需要显示广告且存在永久套餐时打开优惠Dialog
            discountDialogShow();

        });
    }

    /**
     * The dialog opens only if all four checks pass: the remote switch is on, membership has
     * expired, ads are due and a 36500-day plan exists. They are checked in that order and stop at
     * the first false one. The last check needs the adapter, which the callback sets just before
     * calling this.
     */
    private void discountDialogShow() {
        String nowTime = TimeUtil.getNowTimeString();
        // The expiry comes from stored preferences, and with nothing stored it defaults to "0",
        // meaning expired.
        String expireTime = PreferencesUtil.getPreferences("expireTime", "expireTimeKey", "0");
        boolean shouldShowDialog = ConfigInfo.getInstance().getVipDisVisible() && isExpire(nowTime, expireTime) && AdManager.getInstance().isNeedShowAD() && isForeverVipExit();
        if (shouldShowDialog) {
            vipDiscountDialog = new VipDiscountDialog(this);
            vipDiscountDialog.setListener(discountListener);
            vipDiscountDialog.show();
        }
    }

    private boolean isExpire(String nowTime, String expireTime) {
        // The default "0" counts as expired without comparing dates; otherwise
        // TimeUtil.compareData decides.
        return expireTime.equals(EXPIRE_TIME_DEFAULT) || TimeUtil.compareData(nowTime, expireTime);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate, so presenter already exists. The callback redraws the user
        // info from AccountManager.
        presenter.requestUserInfo(() -> PurchaseVipActivity.this.updateUserInfo());
    }

    protected void initView() {
        tvUserID = findViewById(R.id.tv_vip_Id);
        tvUserName = findViewById(R.id.tv_vip_name);
        tvExpireDate = findViewById(R.id.tv_vip_expire_date);
        tvPayNow = findViewById(R.id.tv_purchase_now);
        tvDiscountDesc = findViewById(R.id.tv_discount_description);

        tvPayNow.setOnClickListener(this);

        // Filled once from AccountManager at start-up; updateUserInfo overwrites these after each
        // resume's request.
        tvUserID.setText(String.format(ResourceHelper.getString(R.string.mine_user_info_id), AccountManager.getCode()));
        tvUserName.setText(String.format(StringUtils.getString(R.string.mine_user_info_name), AccountManager.getUserName()));

        rvIntroduce = findViewById(R.id.rv_introduce);
        // Four columns for the four benefit items, so they fill one row. Nested scrolling is
        // turned off so the grid moves with the outer page.
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        rvIntroduce.setLayoutManager(sglm);
        introduceAdapter = new VipIntroduceAdapter(this);
        introduceAdapter.setDataList(introduceItems);
        rvIntroduce.setAdapter(introduceAdapter);
        rvIntroduce.setNestedScrollingEnabled(false);

        rvSay = findViewById(R.id.rv_say);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvSay.setLayoutManager(llm);
        sayAdapter = new VipSayAdapter(this);
        sayAdapter.setDataList(sayItems);
        rvSay.setAdapter(sayAdapter);

        rvRecharge = findViewById(R.id.rv_vip_option);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvRecharge.setLayoutManager(linearLayoutManager);
    }

    protected void setPurchaseButtonText(String price, String desc) {
        String text = String.format(StringUtils.getString(R.string.purchase_pay_now_format), price);
        SpannableString spannableString = new SpannableString(text);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        // Shrinks the single character at index 7 of the formatted text to half size. The
        // formatted text must have at least 8 characters, or setSpan throws.
        spannableString.setSpan(sizeSpan, 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPayNow.setText(spannableString);

        // An empty description hides the discount line, so desc must be non-null.
        if (desc.length() == 0) {
            tvDiscountDesc.setVisibility(View.GONE);
        } else {
            tvDiscountDesc.setText(desc);
            tvDiscountDesc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null until the plans have loaded, otherwise the plan at the adapter's selected
     * position.
     */
    protected PurchaseVipItem getPurchaseVipItem() {
        if (null == adapter) {
            return null;
        }

        if (null == presenter) {
            return null;
        }

        return presenter.getPurchaseVipItem(adapter.getCheckPosition());
    }

    protected void updateUserInfo() {
        if (!AccountManager.isSmsLogin()) {
            // Logged-out users see a fixed label; INVISIBLE hides the id but keeps its space in
            // the layout.
            tvUserName.setText("未登录");
            tvUserID.setVisibility(View.INVISIBLE);
        } else {
            tvUserID.setText(String.format(ResourceHelper.getString(R.string.mine_user_info_id), AccountManager.getCode()));
            tvUserName.setText(String.format(StringUtils.getString(R.string.mine_user_info_name), AccountManager.getUserName()));
            tvUserID.setVisibility(View.VISIBLE);
        }

        ivVipIcon = findViewById(R.id.iv_no_vip_icon);
        // 已登录的会员显示会员到期时间
        if (AccountManager.isVip() && AccountManager.isSmsLogin()) {

            tvExpireDate.setVisibility(View.VISIBLE);
            tvExpireDate.setText(String.format(StringUtils.getString(R.string.vip_expiration_recharged), AccountManager.getVipDateFormat()));

            ivVipIcon.setBackgroundResource(R.drawable.mine_vip);

            // A user who became a VIP, for example after paying and coming back, no longer sees an
            // open discount dialog.
            if (vipDiscountDialog != null && vipDiscountDialog.isShowing()) {
                vipDiscountDialog.dismiss();
            }

        } else {
            tvExpireDate.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onLeftClick(View view) {
        super.onLeftClick(view);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.tv_purchase_now:
                // A null adapter means the plan list has not loaded yet.
                if (null == adapter) {
                    ToastUtil.show(R.string.toast_net_not_good);
                    return;
                }

                if (!AccountManager.isSmsLogin()) {

                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);

                    return;
                }

                // Pays for the plan at the adapter's selected position, then sends the analytics
                // event.
                gotoPay(presenter.getPurchaseVipItem(adapter.getCheckPosition()));
                AnalysisReportUtil.postEvent("2010004", "会员页点击立即购买");
                break;
            default:
                break;
        }
    }

    /**
     * A null plan does nothing. Otherwise the plan's fields and the presenter's payment list go to
     * PaymentActivity as extras under these keys.
     */
    private void gotoPay(PurchaseVipItem item) {
        if (null == item) {
            return;
        }
        Intent intent = new Intent(this, PaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", item.getName());
        bundle.putString("price", item.getPrice());
        bundle.putString("unit", item.getUnit());
        bundle.putString("symbol", item.getUnitSymbol());
        bundle.putInt("id", item.getId());
        bundle.putStringArrayList("payment", presenter.getPaymentList());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClickItem(int position) {
        PurchaseVipItem item = adapter.getItem(position);
        AnalysisReportUtil.postEvent("2010003", "点击套餐次数");
        // Tapping the plan that is already selected does nothing; any other plan moves the
        // selection and updates the pay button.
        if (!item.isChecked) {
            adapter.updateCheckItem(position);

            setPurchaseButtonText(item.getUnitSymbol() + item.getPrice(), item.getDiscountDesc());
        }
    }

    /**
     * Looks for a plan lasting 365 * 100 = 36500 days; returns false before the plans have loaded
     * or when the list is empty.
     */
    private boolean isForeverVipExit() {
        if (adapter == null) {
            return false;
        } else if (adapter.getItemCount() > 0) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                PurchaseVipItem item = adapter.getItem(i);
                if (item.getDays() == 365 * 100) {
                    return true;
                }
            }
        }
        return false;
    }

}
