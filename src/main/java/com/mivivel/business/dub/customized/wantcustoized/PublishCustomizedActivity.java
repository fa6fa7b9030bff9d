/*
 * Lets the user edit the requirement text and price of an order passed in as JSON, then pays to
 * publish it. A confirm tap validates the fields and opens a PayDialog. Choosing a method starts a
 * chain of server calls: requestOrderCreate, then createOrderCallback, then requestOrderPay, then
 * payCallback, which launches Alipay or WeChat. paymentItem, resourceItem and orderInfo are filled
 * in that order, and each later step depends on the earlier ones. Payment outcomes end in
 * toPublishStatus, which opens PublishSuccessActivity. When that screen returns, this one closes
 * too.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.business.dub.customized.CustomizedPresenter;
import com.mivivel.business.payment.PayResult;
import com.mivivel.business.payment.PaymentItem;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.dialog.InfoTipsDialog;
import com.mivivel.dialog.PayDialog;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.net.NetWork;
import com.mivivel.utils.TextViewUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.utils.WXUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishCustomizedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the most recently created instance, so code holding the class can reach
     * it, for example to call wxPayCallback.
     */
    public static PublishCustomizedActivity activity;
    private static final int SDK_PAY_FLAG = 1;
    private TextView tvLimit;
    private EditText etRequire;
    private EditText etPrice;
    private TextView tvConfirmPublish;
    private TextView tvName;
    /**
     * Request code for starting PublishSuccessActivity; onActivityResult matches on it to close
     * this screen when that one returns.
     */
    private static final int CONFIRM_PUBLISH_CUSTOMIZED = 1702;
    private CustomizedPresenter presenter;
    private DubOrderItem orderItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_customized);
        // Expects extras holding a JSON string under "item", which is parsed into the DubOrderItem
        // being published.
        Bundle bundle = getIntent().getExtras();
        activity = this;
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.publish_customized_title);
        presenter = new CustomizedPresenter();
        etRequire = (EditText) findViewById(R.id.et_publish_require);
        etPrice = (EditText) findViewById(R.id.et_publish_price);
        tvLimit = (TextView) findViewById(R.id.tv_publish_require_limit);
        // The counter starts at 0 and requireWatcher rewrites it on every edit.
        tvLimit.setText(String.format(StringUtils.getString(R.string.publish_require_limit_count), 0));
        // The watchers are attached before the setText calls below, so the prefilled require and
        // price also pass through the price cap, the length limit and the counter update.
        etPrice.addTextChangedListener(priceWatcher);
        etRequire.addTextChangedListener(requireWatcher);
        tvConfirmPublish = (TextView) findViewById(R.id.tv_confirm_publish);
        tvName = (TextView) findViewById(R.id.tv_package_name);
        orderItem = GsonUtils.fromJson(bundle.getString("item"), DubOrderItem.class);
        etRequire.setText(orderItem.orderRequire);
        etPrice.setText(orderItem.orderPrice);
        // Html.fromHtml renders any markup in the format string around the voice package name.
        tvName.setText(Html.fromHtml(String.format(StringUtils.getString(R.string.format_publish_voicepackage_name), orderItem.orderVoicePackage)));
        tvConfirmPublish.setOnClickListener(this::onClick);
    }

    @Override
    protected void onLeftClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Tracker.onClick(view);
        if (view == null) {
            return;
        }
        // Debounces rapid taps so a double tap cannot open two pay dialogs or start two order
        // requests.
        if (TextViewUtil.isFastDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.tv_confirm_publish) {
            confirmForm();
        }
    }

    private void confirmForm() {
        InfoTipsDialog tipsDialog = new InfoTipsDialog(this);
        // Both fields must be non-empty; otherwise the warning dialog shows publish_info_null.
        if (etRequire.getText().length() > 0 && etPrice.getText().length() > 0) {
            int price = Integer.parseInt(etPrice.getText().toString());
            // The accepted range is 1 to 100000 inclusive. For example, 0 shows price_not_in_area
            // and 100000 passes.
            if (price > 0 && price <= 100000) {
                PayDialog payDialog = new PayDialog(this, etPrice.getText().toString());
                payDialog.setOnPayListener(new PayDialog.OnPayListener() {
                    @Override
                    public void onClickPay(PaymentItem item) {
                        // Remembered so both async callbacks know which payment method to use. The
                        // order fields are copied from the inputs only now, at pay time.
                        paymentItem = item;
                        orderItem.orderPrice = etPrice.getText().toString();
                        orderItem.orderRequire = etRequire.getText().toString();
                        // Creation is asynchronous and continues in createOrderCallback.
                        presenter.requestOrderCreate(orderItem, createOrderCallback);
                    }
                });
                payDialog.show();
            } else {
                tipsDialog.picResourceId = R.drawable.ic_info_tips_warning;
                tipsDialog.strBtn = StringUtils.getString(R.string.tip_dialog_know);
                tipsDialog.strContent = StringUtils.getString(R.string.price_not_in_area);
                tipsDialog.show();
            }
        } else {
            tipsDialog.picResourceId = R.drawable.ic_info_tips_warning;
            tipsDialog.strBtn = StringUtils.getString(R.string.tip_dialog_know);
            tipsDialog.strContent = StringUtils.getString(R.string.publish_info_null);
            tipsDialog.show();
        }
    }

    /**
     * Set in onClickPay; both callbacks return early while it is null.
     */
    private PaymentItem paymentItem;
    /**
     * The order created on the server. Its id is the order id in the pay request and becomes
     * "vpId" for PublishSuccessActivity.
     */
    private DubResourceItem resourceItem;
    private BasePresenter.OnUpdateDataCallback createOrderCallback = new BasePresenter.OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            if (paymentItem == null || presenter == null) {
                return;
            }
            // If creation produced an item, the flow moves on to requesting payment info. If not,
            // and isRename is true, the edited require and price are returned to the caller with
            // RESULT_CANCELED and the screen closes. In any other case nothing happens.
            resourceItem = presenter.getCreateOrderResourceItem();
            if (resourceItem != null) {
                presenter.requestOrderPay(resourceItem.id, paymentItem.getPaymentType(), payCallback);
            } else if (presenter.isRename()) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("require", etRequire.getText().toString());
                bundle.putString("price", etPrice.getText().toString());
                intent.putExtras(bundle);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    };

    private BasePresenter.OnUpdateDataCallback payCallback = new BasePresenter.OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            if (paymentItem == null || presenter == null) {
                return;
            }
            // Payment info from the server. payAli hands it to the SDK as is, while payWX parses
            // it as JSON.
            orderInfo = presenter.getOrderInfo();
            if (orderInfo != null) {
                // Payment type 1 means Alipay; any other value goes to WeChat.
                if (paymentItem.getPaymentType() == 1) {
                    payAli();
                } else {
                    payWX();
                }
            }
        }
    };

    private String orderInfo;

    // 支付宝回调处理
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // The Handler is built during field initialisation on the main thread, so this runs on
            // the main thread even though payAli's task posts from a pool thread.
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    // A null or unknown status fails TextUtils.equals and takes the failure
                    // branch.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        NetWork.requestUserInfo(null);
                        ToastUtil.show(R.string.payment_success);
                        // toPublishStatus gets 1 for a successful payment and 0 for a failure; the
                        // same values come from wxPayCallback.
                        toPublishStatus(1);
                    } else {
                        // 支付失败
                        toPublishStatus(0);
                        ToastUtil.show(R.string.payment_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 阿里支付接口
    private void payAli() {
        // The SDK call runs on a pool thread, and its result map is handed back to mHandler under
        // SDK_PAY_FLAG.
        TaskStatus orderRun = new TaskStatus() {
            @Override
            protected void execute() throws Exception {
                AuthTask alipay = new AuthTask(PublishCustomizedActivity.this);
                Map<String, String> result = alipay.authV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        ThreadPoolFactory.getThreadPool().execute(orderRun);
    }

    // 微信支付接口
    private void payWX() {
        // Returns silently when WeChat is not installed.
        if (!WXUtils.isWeiXinAppInstall()) {
            return;
        }
        if (orderInfo == null) {
            ToastUtil.show(R.string.payment_wepay_error);
            return;
        }
        // Registers with WeChat before sending the request.
        WXUtils.regToWx();
        JSONObject info = null;
        try {
            // orderInfo must be a JSON object with the keys partnerid, prepayid, noncestr,
            // timestamp, package and sign. A missing key or bad JSON throws JSONException, which
            // is only printed, and no request is sent.
            info = new JSONObject(orderInfo);
            PayReq request = new PayReq();
            request.appId = WXUtils.getAppId();
            request.partnerId = info.getString("partnerid");
            request.prepayId = info.getString("prepayid");
            request.nonceStr = info.getString("noncestr");
            request.timeStamp = info.getString("timestamp");
            request.packageValue = info.getString("package");
            request.sign = info.getString("sign");
            JSONObject extDataJson = new JSONObject();
            // extData travels with the request and comes back in WeChat's response. This screen
            // tags it "wantFormPublish", while the success screen uses "wantContinuePay".
            extDataJson.put("wherePay", "wantFormPublish");
            request.extData = extDataJson.toString();
            WXUtils.getApi().sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                // Values above 100000 are replaced with "100000" and the cursor is moved to index
                // 6, the end of that text. The setText call fires this watcher again, but 100000
                // is not above the cap, so it stops. For example, typing 123456 becomes 100000.
                if (Integer.parseInt(s.toString()) > 100000) {
                    etPrice.setText("100000");
                    etPrice.setSelection(6);
                }
            }
        }
    };

    private TextWatcher requireWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                // Beyond 1000 characters, the character before the cursor, plus any selection, is
                // deleted. Typing a 1001st character at the end removes it again. The delete
                // re-enters this watcher, which then refreshes the counter.
                if (s.length() > 1000) {
                    s.delete(etRequire.getSelectionStart() - 1, etRequire.getSelectionEnd());
                }
            }
            // The counter shows the current length after every change, including the trims above.
            tvLimit.setText(String.format(StringUtils.getString(R.string.publish_require_limit_count), s.length()));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PublishSuccessActivity always finishes with RESULT_CANCELED and a non-null Intent, so
        // its return closes this screen as well.
        if (requestCode == CONFIRM_PUBLISH_CUSTOMIZED && data != null) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void toPublishStatus(int type) {
        // Does nothing unless an order was created, because resourceItem supplies vpId.
        if (resourceItem != null && orderItem != null) {
            Intent intent = new Intent(this, PublishSuccessActivity.class);
            Bundle bundle = new Bundle();
            // PublishSuccessActivity reads exactly these extras: type 0 or 1, vpId, price and url.
            bundle.putInt("type", type);
            bundle.putInt("vpId", resourceItem.id);
            bundle.putString("price", orderItem.orderPrice);
            bundle.putString("url", orderItem.orderImgUrl);
            intent.putExtras(bundle);
            startActivityForResult(intent, CONFIRM_PUBLISH_CUSTOMIZED);
        }
    }

    // 微信支付结果：2 为成功，3 为失败
    public void wxPayCallback(int status) {
        // Any status other than 2 or 3 is ignored.
        if (status == 2) {
            toPublishStatus(1);
        } else if (status == 3) {
            toPublishStatus(0);
        }
    }

}
