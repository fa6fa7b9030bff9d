/*
 * Shows the outcome of a publish payment, using the extras type, vpId, price and url sent by
 * PublishCustomizedActivity. When type is 0, it shows the unpaid state and its button retries
 * payment. The retry path runs continuePay, PayDialog, requestOrderPay on the existing vpId,
 * payCallback, then Alipay or WeChat. A successful payment ends in paySuccess, which sets type to
 * 1 and redraws the success state. onCreate also sends an upload request for the order's picture,
 * with an empty callback. Every exit goes through finishThis, which returns RESULT_CANCELED with
 * an empty Intent so the publish screen closes itself.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.dub.customized.CustomizedPresenter;
import com.mivivel.business.payment.PayResult;
import com.mivivel.business.payment.PaymentItem;
import com.mivivel.common.task.TaskStatus;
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

public class PublishSuccessActivity extends BaseActivity {
    /**
     * Set in onCreate to the latest instance, so code holding the class can reach wxPayCallback.
     */
    public static PublishSuccessActivity activity;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 0 means unpaid and anything else means paid. It becomes 1 after a successful retry, and it
     * decides what the bottom button does.
     */
    private int type;
    private TextView tvStatus;
    private ImageView ivStatus;
    private TextView tvGoInfo;
    private View vBottom;
    private CustomizedPresenter presenter;
    private String price;
    /**
     * Method picked in the retry dialog: 1 is Alipay, any other value is WeChat.
     */
    private int payType;
    /**
     * Id of the order created on the previous screen, reused for the upload and for every retry
     * payment.
     */
    private int vpId;
    private String picUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_success);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        activity = this;
        tvStatus = (TextView) findViewById(R.id.tv_pay_status);
        ivStatus = (ImageView) findViewById(R.id.iv_pay_status);
        tvGoInfo = (TextView) findViewById(R.id.tv_go_info);
        vBottom = findViewById(R.id.view_bottom);
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when "type" is missing, which shows the unpaid state.
        type = bundle.getInt("type");
        vpId = bundle.getInt("vpId");
        price = bundle.getString("price");
        picUrl = bundle.getString("url");
        // In the paid case only the title is set; the status views keep their layout content until
        // setPayStatus runs.
        if (type == 0) {
            setNoPayStatus();
        } else {
            setTopTitle(R.string.publish_success_title);
        }
        presenter = new CustomizedPresenter();
        tvGoInfo.setOnClickListener(clickListener);
        // The lambda is an empty callback, so the upload result is not handled here.
        presenter.requestUploadFile(vpId, vpId, 1, picUrl, () -> {});
    }

    private void setNoPayStatus() {
        setTopTitle(R.string.publish_error_title);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vBottom.getLayoutParams();
        // The unpaid state narrows the bottom view to 50dp, while setPayStatus widens it to 133dp.
        params.width = SizeUtils.dp2px(50);
        vBottom.setLayoutParams(params);
        tvStatus.setText(StringUtils.getString(R.string.publish_pay_canceled));
        tvStatus.setTextColor(getResources().getColor(R.color.fontPayError));
        ivStatus.setImageResource(R.drawable.ic_publish_error);
        tvGoInfo.setText(StringUtils.getString(R.string.publish_error_info));
    }

    private void setPayStatus() {
        setTopTitle(R.string.publish_success_title);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vBottom.getLayoutParams();
        params.width = SizeUtils.dp2px(133);
        vBottom.setLayoutParams(params);
        tvStatus.setText(StringUtils.getString(R.string.publish_success));
        tvStatus.setTextColor(getResources().getColor(R.color.fontPaySuccess));
        ivStatus.setImageResource(R.drawable.ic_publish_success);
        tvGoInfo.setText(StringUtils.getString(R.string.publish_success_info));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            if (TextViewUtil.isFastDoubleClick()) {
                return;
            }
            // While unpaid the button retries payment; once paid it closes the screen.
            if (type == 0) {
                continuePay();
            } else {
                finishThis();
            }
        }
    };

    @Override
    protected void onLeftClick(View view) {
        finishThis();
    }

    /**
     * Back press also goes through finishThis, so the caller always receives a result.
     */
    @Override
    public void onBackPressed() {
        finishThis();
    }

    /**
     * Kept in a field so paySuccess can dismiss it if it is still open.
     */
    private PayDialog payDialog;

    private void continuePay() {
        payDialog = new PayDialog(this, price);
        payDialog.setOnPayListener(new PayDialog.OnPayListener() {
            @Override
            public void onClickPay(PaymentItem item) {
                payType = item.getPaymentType();
                // Asks for payment info against the existing vpId; no new order is created.
                presenter.requestOrderPay(vpId, payType, payCallback);
            }
        });
        payDialog.show();
    }

    private BasePresenter.OnUpdateDataCallback payCallback = new BasePresenter.OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            if (presenter == null) {
                return;
            }
            // payType was set in onClickPay before this request was made.
            orderInfo = presenter.getOrderInfo();
            if (orderInfo != null) {
                if (payType == 1) {
                    payAli();
                } else {
                    payWX();
                }
            }
        }
    };

    private String orderInfo;

    // 阿里支付接口
    private void payAli() {
        TaskStatus orderRun = new TaskStatus() {
            @Override
            protected void execute() throws Exception {
                AuthTask alipay = new AuthTask(PublishSuccessActivity.this);
                Map<String, String> result = alipay.authV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        ThreadPoolFactory.getThreadPool().execute(orderRun);
    }

    // 支付宝回调处理
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        NetWork.requestUserInfo(null);
                        ToastUtil.show(R.string.payment_success);
                        // On failure only a toast is shown: type stays 0 and the button still
                        // offers another retry.
                        paySuccess();
                    } else {
                        // 支付失败
                        ToastUtil.show(R.string.payment_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 微信支付接口
    private void payWX() {
        if (!WXUtils.isWeiXinAppInstall()) {
            return;
        }
        // Same flow as the publish screen's payWX. A missing key or bad JSON is caught and
        // printed, and nothing is sent.
        if (orderInfo == null) {
            ToastUtil.show(R.string.payment_wepay_error);
            return;
        }
        WXUtils.regToWx();
        JSONObject info = null;
        try {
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
            // Tags the request "wantContinuePay", unlike "wantFormPublish" on the publish screen.
            extDataJson.put("wherePay", "wantContinuePay");
            request.extData = extDataJson.toString();
            WXUtils.getApi().sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void finishThis() {
        // The Intent is never null, which is the condition PublishCustomizedActivity checks before
        // closing itself.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void paySuccess() {
        // Closes the pay dialog if it is still showing after payment.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        // Setting type to 1 makes the next button tap close the screen instead of paying again.
        type = 1;
        setPayStatus();
    }

    // 微信支付结果：2 为成功
    public void wxPayCallback(int status) {
        // Acts only once onCreate has bound the views, and only on status 2. Other statuses leave
        // the unpaid state unchanged.
        if (ivStatus != null && tvStatus != null) {
            if (status == 2) {
                paySuccess();
            }
        }
    }
}
