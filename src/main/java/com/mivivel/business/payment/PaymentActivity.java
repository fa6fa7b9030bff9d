/*
 * Shows a recharge item's name and price, lets the user pick Alipay or WeChat Pay, and starts the
 * chosen payment. Tapping pay sends the checked type and the item id to the unified-order
 * endpoint. The reply goes either to payWithAli, which runs the Alipay SDK on a pool thread and
 * hands its result map back to mHandler on the main thread, or to payWhitWX, which turns the reply
 * into a WeChat PayReq. The checked row lives in the PaymentAdapter and is read both when the
 * order is requested and when its reply arrives. The order data is kept in fields between those
 * steps.
 */
package com.mivivel.business.payment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.GameReportHelper;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.net.NetWork;
import com.mivivel.utils.ToastUtil;
import com.mivivel.utils.WXUtils;
import com.mivivel.widget.button.RoundCornerButton;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Message.what values for mHandler; a SDK_PAY_FLAG message carries the SDK result map in
     * msg.obj. SDK_AUTH_FLAG has no case in handleMessage, so it would fall to default.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    public static final String PID = "";
    public static final String TARGET_ID = "";

    public static final String APPID = "";
    public static final String RSA2_PRIVATE = "123";
    public static final String RSA_PRIVATE = "123";

    /**
     * Filled from the intent extras in onCreate; price stays 0.0 when the "price" extra is
     * missing.
     */
    private String unitStr;
    private String unitSymbolStr;
    private String nameStr;
    private double price;
    private int paymentId;
    /**
     * Set from the unified-order reply in onSuccess just before payWithAli or payWhitWX reads it.
     */
    private String aliOrderInfo;
    private String wxOrderInfo;

    private PaymentAdapter adapter;
    private View loadingView;
    /**
     * Row order matters: position 0 is the Alipay row, so checking index 0 in onCreate preselects
     * Alipay.
     */
    private ArrayList<PaymentItem> paymentItems = new ArrayList<PaymentItem>() {
        {
            // 1: Alipay, 0: WeChat Pay
            add(new PaymentItem(1));
            add(new PaymentItem(0));
        }
    };

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * show toasts and finish the activity even though the SDK call ran on a pool thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The amount is reported in hundredths, so a price of 12.5 reports 1250.
                        // Success also refreshes user info before closing the screen.
                        GameReportHelper.onEventPurchase("vip", nameStr, String.valueOf(paymentId),
                                1, "ali", "¥", true, (int) (price * 100));
                        NetWork.requestUserInfo(null);
                        ToastUtil.show(R.string.payment_success);
                        PaymentActivity.this.finish();
                    } else {
                        GameReportHelper.onEventPurchase("vip", nameStr, String.valueOf(paymentId),
                                1, "ali", "¥", false, (int) (price * 100));
                        ToastUtil.show(R.string.payment_failed);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setStatusBarWithColor(R.color.colorPaymentBackground);
        // Extras are read only when a bundle is present; otherwise the labels get null text and
        // price stays 0.0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String priceStr = (String) bundle.get("price");
            if (priceStr != null) {
                price = Double.parseDouble(priceStr);
            }
            unitStr = (String) bundle.get("unit");
            unitSymbolStr = (String) bundle.get("symbol");
            paymentId = (Integer) bundle.get("id");
            nameStr = (String) bundle.get("name");
        }
        TextView tvRechargeType = findViewById(R.id.tv_recharge_type);
        tvRechargeType.setText(nameStr);
        TextView tvSymbol = findViewById(R.id.tv_symbol);
        tvSymbol.setText(unitSymbolStr);
        TextView tvPrice = findViewById(R.id.tv_price);
        tvPrice.setText(String.format(StringUtils.getString(R.string.keep_decimal_2), price));
        adapter = new PaymentAdapter(paymentItems, R.layout.item_payment_list);
        // Preselects the first row before the list is shown, so a payment type is set even if the
        // user never taps a row.
        adapter.updateCheckedItem(0);
        ListView listView = findViewById(R.id.lv_payment);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadingView = findViewById(R.id.loading);
        // The loading overlay stays hidden until a pay request is in flight.
        loadingView.setVisibility(View.GONE);
        ImageButton backIb = findViewById(R.id.ib_back);
        backIb.setOnClickListener(v -> finish());
        RoundCornerButton payRcb = findViewById(R.id.rcb_pay);
        payRcb.setOnClickListener(v -> {
            submit();
        });
    }

    private void submit() {
        getPayInfo();
    }

    private void getPayInfo() {
        // The request body is a JSON object with "ty", the checked type (1 Alipay, 0 WeChat), and
        // "id", the recharge item's id.
        HashMap<String, Object> payInfoMap = new HashMap<>();
        payInfoMap.put("ty", adapter.getPaymentType());
        payInfoMap.put("id", paymentId);
        // The overlay is shown here and hidden again in both callbacks.
        loadingView.setVisibility(View.VISIBLE);
        NetWork.requestWithToken("https://api.example/user/UnifiedOrder", GsonUtils.toJson(payInfoMap), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                loadingView.setVisibility(View.GONE);
                try {
                    // The type is read again when the reply arrives, so the branch follows
                    // whichever row is checked at that moment.
                    int paymentType = adapter.getPaymentType();
                    if (paymentType == 1) {
                        // For Alipay the data is JSON whose "body" field is the order string
                        // passed to the SDK; for WeChat the whole data string is kept and parsed
                        // in payWhitWX.
                        JSONObject dataObj = new JSONObject(baseItem.getData());
                        aliOrderInfo = dataObj.getString("body");
                        payWithAli();
                    } else {
                        wxOrderInfo = baseItem.getData();
                        payWhitWX();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged: no payment starts, and the overlay is
                    // already hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception ex) {
                // 401: token expired or invalid
                if (ex.getMessage().equals(String.valueOf(401))) {
                    // A failure whose message is "401" clears the stored account data; any other
                    // failure only hides the overlay.
                    AccountManager.resetAccountData(null);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void payWithAli() {
        // The SDK call returns its result synchronously, so it runs on a pool thread. The result
        // map is posted as SDK_PAY_FLAG so that mHandler reads it on the main thread.
        TaskStatus taskStatus = new TaskStatus() {
            @Override
            protected void execute() throws Exception {
                AuthTask authTask = new AuthTask(PaymentActivity.this);
                Map<String, String> result = authTask.authV2(aliOrderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        ThreadPoolFactory.getThreadPool().execute(taskStatus);
    }

    private void payWhitWX() {
        // With no stored reply the user gets a toast and no request is sent.
        if (wxOrderInfo == null) {
            ToastUtil.show("微信支付参数错误");
            return;
        }
        // Registers the app with WeChat before getApi is used to send the request.
        WXUtils.regToWx();
        try {
            // Each PayReq field comes from a lower-case key in the reply. A missing key throws
            // JSONException, which is only logged, and nothing is sent.
            JSONObject object = new JSONObject(wxOrderInfo);
            PayReq request = new PayReq();
            request.appId = WXUtils.getAppId();
            request.partnerId = object.getString("partnerid");
            request.prepayId = object.getString("prepayid");
            request.nonceStr = object.getString("noncestr");
            request.timeStamp = object.getString("timestamp");
            request.packageValue = object.getString("package");
            request.sign = object.getString("sign");
            WXUtils.getApi().sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping anywhere on a row checks that position and unchecks the others.
        adapter.updateCheckedItem(i);
    }
}
