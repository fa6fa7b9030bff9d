/*
 * Shows the user's own published orders, reloaded on every resume, above a form for a new one.
 * publish() checks the form, packs it into a DubOrderItem sent as JSON to
 * PublishCustomizedActivity, and keeps the require and price that screen hands back for the next
 * item built. An unpaid order in the list is paid through PayDialog: the presenter creates a
 * payment order, and its order info goes either to the Alipay SDK on a pool thread or to WeChat as
 * a PayReq. The cover comes from the album and is kept as a URI string.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.dub.DubOrderAdapter;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.customized.CustomizedPresenter;
import com.mivivel.business.payment.PayResult;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.dialog.PayDialog;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.net.NetWork;
import com.mivivel.utils.DeviceUtils;
import com.mivivel.utils.TextViewUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.utils.WXUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The orders the user published for others to dub, and the form for a new one: a cover, a name
 * and the wanted lines, one a line; its requirement and price are asked next, on
 * PublishCustomizedActivity.
 */
public class WantCustomizedActivity extends BaseActivity {

    /**
     * publish-list Type of the user's own orders.
     */
    public static final int TYPE_MINE = 2;
    /**
     * Request code for the album pick that sets the cover.
     */
    private static final int CHOOSE_COVER = 329;
    /**
     * Request code for PublishCustomizedActivity; its result fills require and price.
     */
    private static final int PUBLISH = 1703;

    private final CustomizedPresenter presenter = new CustomizedPresenter();
    private DubOrderAdapter adapter;
    private ImageView ivCover;
    private EditText etName;
    private EditText etLines;
    /**
     * Set only by an album result. While it is null, publish() refuses the form.
     */
    private String coverUri;
    // Kept when the publish screen comes back because the name is taken, to be asked again.
    private String require;
    /**
     * Filled with require from the publish screen's result and put into the next item built.
     */
    private String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_customized);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.want_customized);
        ivCover = findViewById(R.id.iv_want_customized_cover);
        etName = findViewById(R.id.et_want_customized_name);
        etLines = findViewById(R.id.et_want_customized_lines);
        ivCover.setOnClickListener(v -> DeviceUtils.openAlbum(this, CHOOSE_COVER));
        findViewById(R.id.tv_want_customized_publish).setOnClickListener(v -> {
            // Skips rapid repeat taps, so one tap does not open the publish screen twice.
            if (!TextViewUtil.isFastDoubleClick()) {
                publish();
            }
        });
        RecyclerView list = findViewById(R.id.rv_want_customized);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DubOrderAdapter(this, DubOrderAdapter.DUB_CUSTOMIZED);
        // An order's applications button opens ApplyOrderListActivity for that order's vpId.
        adapter.setAcceptListListener(vpId -> {
            Intent intent = new Intent(this, ApplyOrderListActivity.class);
            intent.putExtra("vpId", vpId);
            startActivity(intent);
        });
        adapter.setPayListener(this::pay);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.requestOrderList(TYPE_MINE, () -> adapter.setmList(presenter.getDubOrderItems()));
    }

    /**
     * The pay icon of an unpaid order: a payment order for it, handed to Alipay or WeChat as the
     * result screen's "pay now" does.
     */
    private void pay(DubOrderItem item) {
        PayDialog payDialog = new PayDialog(this, item.orderPrice);
        payDialog.setOnPayListener(payment -> presenter.requestOrderPay(item.vpId, payment.getPaymentType(), () -> {
            String orderInfo = presenter.getOrderInfo();
            // A null order info means no payment order came back, so no payment is started.
            if (orderInfo == null) {
                return;
            }
            // Payment type 1 goes to Alipay; any other type goes to WeChat.
            if (payment.getPaymentType() == 1) {
                payAli(orderInfo);
            } else {
                payWX(orderInfo);
            }
        }));
        payDialog.show();
    }

    private void payAli(String orderInfo) {
        // authV2 blocks until the Alipay flow returns, so it runs on a pool thread. The result is
        // shown on the UI thread because it raises toasts.
        ThreadPoolFactory.getThreadPool().execute(new TaskStatus() {
            @Override
            protected void execute() throws Exception {
                Map<String, String> result = new AuthTask(WantCustomizedActivity.this).authV2(orderInfo, true);
                runOnUiThread(() -> {
                    // Only result status "9000" counts as success. On success, user info is
                    // requested again with no callback; any other status shows the failure toast.
                    if (TextUtils.equals(new PayResult(result).getResultStatus(), "9000")) {
                        NetWork.requestUserInfo(null);
                        ToastUtil.show(R.string.payment_success);
                    } else {
                        ToastUtil.show(R.string.payment_failed);
                    }
                });
            }
        });
    }

    private void payWX(String orderInfo) {
        // Without the WeChat app installed, the payment stops here with no message.
        if (!WXUtils.isWeiXinAppInstall()) {
            return;
        }
        WXUtils.regToWx();
        try {
            // orderInfo must be JSON holding every key read below. A missing key throws
            // JSONException, which is logged, and no request is sent.
            JSONObject info = new JSONObject(orderInfo);
            PayReq request = new PayReq();
            // The app id comes from WXUtils, not from the server's order info; the other fields do
            // come from it.
            request.appId = WXUtils.getAppId();
            request.partnerId = info.getString("partnerid");
            request.prepayId = info.getString("prepayid");
            request.nonceStr = info.getString("noncestr");
            request.timeStamp = info.getString("timestamp");
            request.packageValue = info.getString("package");
            request.sign = info.getString("sign");
            WXUtils.getApi().sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void publish() {
        DubOrderItem item = new DubOrderItem();
        // Trimmed, so a name of only spaces counts as empty and fails the check below.
        item.orderVoicePackage = etName.getText().toString().trim();
        item.orderImgUrl = coverUri;
        item.orderRequire = require;
        item.orderPrice = price;
        item.voiceTitleItems = new ArrayList<>();
        // One title per text line, trimmed, with blank lines skipped; for example, "hi\n\n  yo "
        // gives the titles "hi" and "yo".
        for (String line : etLines.getText().toString().split("\n")) {
            if (!line.trim().isEmpty()) {
                WantCustomizedVoiceItem voice = new WantCustomizedVoiceItem();
                voice.title = line.trim();
                item.voiceTitleItems.add(voice);
            }
        }
        // Name, cover and at least one line are required. require and price may still be null
        // here, because the next screen asks for them.
        if (item.orderVoicePackage.isEmpty() || coverUri == null || item.voiceTitleItems.isEmpty()) {
            ToastUtil.show(StringUtils.getString(R.string.want_customized_form_null));
            return;
        }
        Intent intent = new Intent(this, PublishCustomizedActivity.class);
        // The item travels as a JSON string because the extra is a plain String.
        intent.putExtra("item", GsonUtils.toJson(item));
        startActivityForResult(intent, PUBLISH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs a non-null data URI; a cancelled pick leaves the previous cover in place.
        if (requestCode == CHOOSE_COVER && data != null && data.getData() != null) {
            coverUri = data.getData().toString();
            ivCover.setImageBitmap(DeviceUtils.getAlbumPic(this, data.getData()));
        } else if (requestCode == PUBLISH && data != null) {
            require = data.getStringExtra("require");
            price = data.getStringExtra("price");
        }
    }

    @Override
    protected void onLeftClick(View v) {
        dismiss();
    }
}
