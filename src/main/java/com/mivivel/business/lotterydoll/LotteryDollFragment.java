package com.mivivel.business.lotterydoll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.AuthTask;
import com.putaotec.mvoice.R;
import com.mivivel.common.task.TaskStatus;
import com.tencent.mm.opensdk.modelpay.PayReq;

import lib.app.base.BaseFragment;
import lib.app.base.IMessageView;
import lib.app.common.session.AppInfo;
import lib.app.common.session.UserSession;
import lib.app.common.pay.PayResult;
import lib.app.constant.PayActions;
import lib.app.task.TaskManager;
import lib.app.res.ResUtils;
import lib.app.util.EventReporter;
import lib.app.util.Codec;
import lib.app.util.ToastUtils;
import lib.app.util.WxPayHelper;
import lib.json.core.JSON;
import lib.tools.core.util.ColorUtils;
import lib.web.agent.AppWebChromeClient;
import lib.web.agent.AppWebViewClient;
import lib.web.agent.WebAgent;
import lib.http.client.Http;
import lib.http.client.callback.ResponseCallback;
import lib.http.client.model.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抓娃娃
 */

public class LotteryDollFragment extends BaseFragment implements View.OnClickListener, IMessageView {
    //域名
    public static final String HTTP_HEADER = "https://prize.example";
    //web抽奖页地址
    public static final String STAMPS = HTTP_HEADER + "/?i=";
    //兑奖码校验地址
    public static final String STAMPS_CHECK = HTTP_HEADER + "/api/luckdraw/check?i=";
    public static final int AD_REWARD_REQUEST_CODE = 10001;
    public static final int AD_REWARD_RESULT_CODE = 1002;
    public static final int SDK_PAY_FLAG = 1;
    public WebAgent mAgentWeb;
    public FrameLayout rlStamps;
    public WebView webView;
    public String adid = "";
    public long timeStamp;
    public WxPayReceiver wxPayReceiver;
    public String aliOrderInfo;
    public String wxOrderInfo;
    private volatile String currentPageUrl;

    public AppWebViewClient mWebViewClient = new AppWebViewClient() {
        @Override
        public void onPageStarted(WebView view, String s, Bitmap bitmap) {
            // The bridge methods read this field on a different thread from the one that writes it
            // here, which is why the field is volatile.
            currentPageUrl = s;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            // Errors are passed on only for the main frame, and only when the failed URL is the
            // page now shown. Failures of sub-resources or of earlier pages are ignored.
            if (webResourceRequest.isForMainFrame()) {
                if (webResourceRequest.getUrl().toString().equals(webView.getUrl())) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    };
    public AppWebChromeClient mWebChromeClient = new AppWebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTopTitle(title);
            // The back button is shown only on these two sub-pages. onLeftClick hides it again
            // after going back.
            if (title.equals("下单记录") || title.equals("商品详情")) {
                findViewById(R.id.common_left_button).setVisibility(View.VISIBLE);
            }
        }

    };

    private void initAdState() {
        Map<String, String> map = new HashMap<>();
        try {
            // The payload is "adid,userId,timeStamp" encrypted with the session key and
            // Base64-encoded. If encryption throws, adCallback still runs, with "{}".
            byte[] encryptResult = Codec.encrypt(adid + "," + UserSession.getUserId() + "," + timeStamp, UserSession.getSecretKey());
            map.put("scret", Codec.toBase64(encryptResult));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAgentWeb.getJsCaller().callJs("adCallback", JSON.toJSONString(map));
    }

    /**
     * The JS bridge methods call this before acting, so only pages on the lottery origin can start
     * an ad or a payment. Scheme and port must match exactly and the host matches ignoring case. A
     * missing URL counts as not the lottery page.
     */
    private boolean isLotteryPage() {
        String url = currentPageUrl;
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(HTTP_HEADER);
        return TextUtils.equals(page.getScheme(), base.getScheme())
                && base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && page.getPort() == base.getPort();
    }

    /**
     * Reports to the page through payCallback: 1 means success, 0 means failure. Nothing is sent
     * if the web agent is gone.
     */
    private void onPayEnd(int i) {
        if (mAgentWeb != null) {
            mAgentWeb.getJsCaller().callJs("payCallback", "" + i);
        }

    }

    private void payWhitWX() {
        // When WeChat Pay is unsupported this returns silently, and the page gets no callback.
        if (!WxPayHelper.isSupported()) {
            return;
        }
        if (wxOrderInfo == null) {
            ToastUtils.show(R.string.payment_wepay_error);
            return;
        }
        WxPayHelper.register();
        try {
            // Every key must be present. A missing one throws JSONException, the request is never
            // sent, and no payCallback follows.
            JSONObject json = new JSONObject(wxOrderInfo);
            PayReq req = new PayReq();
            req.appId = WxPayHelper.getAppId();
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            JSONObject extMap = new JSONObject();
            // Tags the request so the pay result can be told apart from other WeChat payments.
            extMap.put("wherePay", "lotteryDollPay");
            req.extData = extMap.toString();


            WxPayHelper.getApi().sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void payWithAli() {
        // authV2 blocks, so it runs on a TaskManager worker. The result is posted to mHandler so
        // that UI and JS calls happen on the handler's thread.
        TaskStatus task = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                AuthTask authTask = new AuthTask(getActivity());
                Map<String, String> result = authTask.authV2(aliOrderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);


            }
        };
        TaskManager.getInstance().execute(task);
    }

    private void stampsCheck() {
        // The request runs on its own thread. If encryption fails, the map stays empty and the
        // body sent is "{}".
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String uid = UserSession.getUserId();
                Map<String, String> map = new HashMap<>();
                try {
                    byte[] encryptResult = Codec.encrypt(adid + "," + uid + "," + timeStamp, UserSession.getSecretKey());
                    map.put("scret", Codec.toBase64(encryptResult));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String lotteryUrl = getLotteryUrl(STAMPS_CHECK);
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                // Up to 2 retries. The page is told through adCallback only on success; a failure
                // sends nothing back.
                Http.request(lotteryUrl)
                        .retry(2)
                        .body(JSON.toJSONString(map), mediaType)
                        .execute(new ResponseCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                initAdState();

                            }
                        });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Builds the given base URL plus the encrypted device/user info as the value of "i". If
     * encryption fails, data stays "", so the result ends in "?i=".
     */
    public String getLotteryUrl(String url) {

        Map<String, String> map = new HashMap<>();
        map.put("ai", AppInfo.getInstance().appId);
        map.put("av", AppInfo.getInstance().appVersion);
        map.put("bundleid", AppInfo.getInstance().bundleId);
        map.put("c", AppInfo.getInstance().channel);
        map.put("imei", AppInfo.getInstance().imei);
        map.put("mt", AppInfo.getInstance().model);
        map.put("n", ResUtils.getString(com.qq.e.R.string.app_name));
        map.put("ns", AppInfo.getInstance().networkStatus);
        map.put("sv", AppInfo.getInstance().systemVersion);
        map.put("uid", UserSession.getUserId());
        String desString = "KEY_PLACEHOLDER";//秘钥
        String data = "";
        try {
            String params = JSON.toJSONString(map);
            byte[] encryptResult = Codec.encrypt(params, desString);
            data = Codec.toBase64(encryptResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Base64 text is appended as is, without URL-encoding.
        url = url + data;
        return url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "onActivityResult: " + requestCode + resultCode);
        // Both codes must match; any other result, such as a cancelled ad, skips the check.
        if (requestCode == AD_REWARD_REQUEST_CODE && resultCode == AD_REWARD_RESULT_CODE) {
            stampsCheck();
        }
    }

    public void showMessage(@NonNull String message) {

    }

    @Override
    public void handleMessage(@NonNull com.mivivel.base.Message message) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lottery_doll);
        //初始化标题栏
        setLeftButton(R.drawable.payment_back);
        setTopTitle("");
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.black);
        //初始化WebAgent
        rlStamps = (FrameLayout) findViewById(R.id.fl_stamps);
        WebAgent.Builder builder = WebAgent.with(this)
                .setContainer(rlStamps, new LinearLayout.LayoutParams(-1, -1))
                .build()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setUrl(getLotteryUrl(STAMPS), "Authorization", UserSession.getTokenType() + " " + UserSession.getAccessToken());
        WebAgent.Preparer preparer = builder.ready();
        preparer.prepare();
        // The JS object "android_ad" is added after the agent is created, so the page reaches the
        // bridge under that name.
        mAgentWeb = preparer.go(getLotteryUrl(STAMPS));
        mAgentWeb.getJsInterfaceHolder().addJavascriptObject("android_ad", new JsBridge(mAgentWeb, getActivity()));
        webView = mAgentWeb.getWebCreator().getWebView();
        // Gives the ad fields a starting value even before the page asks for an ad.
        adid = UUID.randomUUID().toString();
        timeStamp = System.currentTimeMillis();
        wxPayReceiver = new WxPayReceiver();

        // One receiver is registered for both actions, and onReceive tells them apart by action.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(wxPayReceiver, new IntentFilter(PayActions.PAY_SUCCESS));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(wxPayReceiver, new IntentFilter(PayActions.PAY_FAILURE));

    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        // After going back the button is hidden, even if further history remains.
        mAgentWeb.back();
        findViewById(R.id.common_left_button).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }


    //交互对象
    public class JsBridge {
        public JsBridge(WebAgent webAgent, Activity currentActivity) {
        }

        @JavascriptInterface
        public void goLoadVideoAdvert() {
            if (!isLotteryPage()) {
                return;
            }
            // A fresh id and timestamp are set for each ad. stampsCheck and initAdState later
            // encrypt this same triple, so they must not change before the ad result returns.
            adid = UUID.randomUUID().toString();
            timeStamp = System.currentTimeMillis();
            Intent intent = new Intent(getContext(), LotteryDollAdActivity.class);
            startActivityForResult(intent, AD_REWARD_REQUEST_CODE);
        }

        @JavascriptInterface
        public void goPay(int payType, String goPay) {
            if (!isLotteryPage()) {
                return;
            }

            try {
                // payType 2 means Alipay, with the order string taken from the JSON field "body".
                // Every other value is treated as WeChat, and the raw JSON is passed on.
                if (payType == 2) {
                    JSONObject jsonObject = new JSONObject(goPay);
                    aliOrderInfo = jsonObject.getString("body");
                    payWithAli();
                } else {
                    wxOrderInfo = goPay;
                    payWhitWX();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void pushEvent(String eventId,String content){
            EventReporter.report(eventId, content);
        }

    }


    /**
     * 刷新webView
     */
    public void refreshDataSetChanged() {
        // The agent is rebuilt only when it is missing. Otherwise the existing WebView reloads the
        // lottery URL, with freshly encrypted parameters.
        if (mAgentWeb == null) {
            WebAgent.Builder builder = WebAgent.with(this)
                    .setContainer(rlStamps, new LinearLayout.LayoutParams(-1, -1))
                    .build()
                    .setWebChromeClient(mWebChromeClient)
                    .setWebViewClient(mWebViewClient)
                    .setUrl(getLotteryUrl(STAMPS), "Authorization", UserSession.getTokenType() + " " + UserSession.getAccessToken());
            WebAgent.Preparer preparer = builder.ready();
            preparer.prepare();
            mAgentWeb = preparer.go(getLotteryUrl(STAMPS));
            webView = mAgentWeb.getWebCreator().getWebView();
        } else {
            if (webView == null) {
                webView = mAgentWeb.getWebCreator().getWebView();
            }
            webView.loadUrl(getLotteryUrl(STAMPS));
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功");
                        onPayEnd(1);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        ToastUtils.show("支付失败，取消订单");
                        onPayEnd(0);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void setLeftButton(@DrawableRes int leftBack) {
        // The left button starts hidden, and only onReceivedTitle makes it visible.
        findViewById(R.id.common_left_button).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.common_left_button)).setImageResource(leftBack);
        findViewById(R.id.common_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick(v);
            }
        });
    }

    public void setTopBackground(int color) {
        openView(R.id.rl_common_top);
        ((RelativeLayout) findViewById(R.id.rl_common_top)).setBackgroundColor(ColorUtils.getColor(color));
    }

    public void setTopTitle(@StringRes int title) {
        setTopTitle(getString(title));
    }

    public void setTopTitleTextColor(int color) {
        openView(R.id.common_title_text_view);
        ((TextView) findViewById(R.id.common_title_text_view)).setTextColor(ColorUtils.getColor(color));
    }

    public void setTopTitle(String title) {
        openView(R.id.common_title_text_view);
        ((TextView) findViewById(R.id.common_title_text_view)).setText(title);
    }

    private void openView(int viewId) {
        findViewById(viewId).setVisibility(View.VISIBLE);
    }

    /**
     * 微信支付回调广播
     */
    public class WxPayReceiver extends BroadcastReceiver {

        /**
         * Actions other than the two registered ones are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), PayActions.PAY_SUCCESS)) {
                onPayEnd(1);
            } else if (Objects.equals(intent.getAction(), PayActions.PAY_FAILURE)) {
                onPayEnd(0);
            }
        }
    }

}
