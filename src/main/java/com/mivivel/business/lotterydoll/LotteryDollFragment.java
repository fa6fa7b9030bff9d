/*
 * Hosts a lottery web page in a WebView and lets that page start rewarded ads and payments through
 * the JavaScript object "android_ad". Page navigation updates currentPageUrl, and both bridge
 * actions check it against the lottery origin before doing anything. A finished ad returns through
 * onActivityResult, which starts stampsCheck; a successful check posts the encrypted ad triple to
 * the page's adCallback. Payment outcomes come back either through mHandler, after the AuthTask
 * result, or through WxPayReceiver broadcasts, and both end in onPayEnd, which calls the page's
 * payCallback with 1 or 0. The fields adid and timeStamp are shared by goLoadVideoAdvert,
 * stampsCheck and initAdState, so the check and the callback encrypt the same values.
 */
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.mivivel.R;
import com.mivivel.base.BaseFragment;
import com.mivivel.base.IView;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.account.AppDataInstance;
import com.mivivel.business.payment.PayResult;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.data.ConfigInfo;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.AppParametersUtil;
import com.mivivel.utils.NetWorkUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.utils.WXUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抓娃娃
 */

public class LotteryDollFragment extends BaseFragment implements View.OnClickListener, IView {
    //域名
    public static final String HTTP_HEADER = "https://prize.example";
    //web抽奖页地址
    public static final String STAMPS = HTTP_HEADER + "/?i=";
    //兑奖码校验地址
    public static final String STAMPS_CHECK = HTTP_HEADER + "/api/luckdraw/check?i=";
    /**
     * onActivityResult acts only when this request code and this result code arrive together, so
     * the ad activity must finish with AD_REWARD_RESULT_CODE for the stamp check to run.
     */
    public static final int AD_REWARD_REQUEST_CODE = 10001;
    public static final int AD_REWARD_RESULT_CODE = 1002;
    public static final int SDK_PAY_FLAG = 1;
    public FrameLayout rlStamps;
    public WebView webView;
    /**
     * Replaced with a fresh UUID, and timeStamp with the current time, each time the page starts
     * an ad, so every ad reward carries its own pair.
     */
    public String adid = "";
    public long timeStamp;
    public WxPayReceiver wxPayReceiver;
    public String aliOrderInfo;
    public String wxOrderInfo;
    /**
     * Written from the WebView callbacks and read by bridge methods, which run on another thread;
     * volatile makes the latest URL visible to them.
     */
    private volatile String currentPageUrl;

    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String s, Bitmap bitmap) {
            // Records each page that starts loading, including redirects, so isLotteryPage judges
            // the page that is loading now.
            currentPageUrl = s;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            // Only main-frame errors for the URL the WebView currently shows go to the default
            // handling; errors from subresources or stale loads are dropped.
            if (webResourceRequest.isForMainFrame()) {
                if (webResourceRequest.getUrl().toString().equals(webView.getUrl())) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                }
            }
        }

        // Deferring to the default keeps every link navigation inside this WebView, and each new
        // page then passes through onPageStarted.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    };
    public WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTopTitle(title);
            // The back button is hidden by default and shown only for these two page titles;
            // onLeftClick hides it again after going back.
            if (title.equals("下单记录") || title.equals("商品详情")) {
                findViewById(R.id.common_left_button).setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Runs on the stampsCheck thread. If encryption throws, the map stays empty and the page
     * receives the string "{}".
     */
    private void initAdState() {
        Map<String, String> map = new HashMap<>();
        try {
            // Encrypts "adid,uid,timeStamp" with the key from ConfigInfo. The ad values are the
            // ones set when the ad started.
            byte[] encryptResult = Codec.encrypt(adid + "," + AccountManager.getId() + "," + timeStamp, ConfigInfo.getInstance().getKey());
            map.put("scret", EncodeUtils.base64Encode2String(encryptResult));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map becomes JSON such as {"scret":"..."}, which callJs passes to the page as one
        // quoted string.
        callJs("adCallback", JSON.toJSONString(map));
    }

    /**
     * Calls the page's function with one string argument, on the main thread.
     */
    private void callJs(String function, String arg) {
        // JSONObject.quote escapes the argument into a JavaScript string literal, so onPayEnd(1)
        // evaluates payCallback("1"). Posting to the view lets background threads call this.
        webView.post(() -> webView.evaluateJavascript(function + "(" + JSONObject.quote(arg) + ")", null));
    }

    /**
     * The JS bridge methods call this before acting, so only pages on the lottery origin (where
     * NetWorkUtil.toBackend sends it) can start an ad or a payment. Scheme and port must match
     * exactly and the host matches ignoring case. A missing URL counts as not the lottery page.
     */
    private boolean isLotteryPage() {
        // The volatile field is copied once so that the null check and the parse use the same
        // value.
        String url = currentPageUrl;
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(NetWorkUtil.toBackend(HTTP_HEADER));
        return TextUtils.equals(page.getScheme(), base.getScheme())
                && base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && page.getPort() == base.getPort();
    }

    /**
     * 1 means success and 0 means failure or cancellation. The null check skips the call when
     * there is no WebView.
     */
    private void onPayEnd(int i) {
        if (webView != null) {
            callJs("payCallback", "" + i);
        }

    }

    private void payWhitWX() {
        // When the app is not installed it returns with no toast and no callback, so the page
        // never hears about this attempt.
        if (!WXUtils.isWeiXinAppInstall()) {
            return;
        }
        if (wxOrderInfo == null) {
            ToastUtil.show(R.string.payment_wepay_error);
            return;
        }
        // Fields are read from the JSON the page passed in. A missing key throws JSONException,
        // which is only logged, and the page is not called back.
        WXUtils.regToWx();
        try {
            JSONObject json = new JSONObject(wxOrderInfo);
            PayReq req = new PayReq();
            req.appId = WXUtils.getAppId();
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            JSONObject extMap = new JSONObject();
            // The request carries wherePay=lotteryDollPay in extData. The outcome arrives later as
            // a PayActions broadcast handled by WxPayReceiver.
            extMap.put("wherePay", "lotteryDollPay");
            req.extData = extMap.toString();


            WXUtils.getApi().sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs authV2 on a pool thread and hands its result map to mHandler, so the toast and
     * payCallback run on the handler's thread.
     */
    private void payWithAli() {
        TaskStatus task = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                AuthTask authTask = new AuthTask(getActivity());
                Map<String, String> result = authTask.authV2(aliOrderInfo, true);

                // aliOrderInfo is read when the task runs; a later goPay call before that would
                // replace it.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);


            }
        };
        ThreadPoolFactory.getThreadPool().execute(task);
    }

    /**
     * Posts the encrypted ad triple to the check endpoint on a new thread, and only a successful
     * HTTP status leads to initAdState.
     */
    private void stampsCheck() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String uid = AccountManager.getId();
                Map<String, String> map = new HashMap<>();
                try {
                    byte[] encryptResult = Codec.encrypt(adid + "," + uid + "," + timeStamp, ConfigInfo.getInstance().getKey());
                    map.put("scret", EncodeUtils.base64Encode2String(encryptResult));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The check URL carries the same encrypted device parameters as the page URL, plus
                // the ad triple in the JSON body.
                String lotteryUrl = getLotteryUrl(STAMPS_CHECK);
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                Request request = new Request.Builder()
                        .url(lotteryUrl)
                        .post(RequestBody.create(mediaType, JSON.toJSONString(map)))
                        .build();
                // Up to 2 retries after a failed connection. The page is told through adCallback
                // only on success; a failure sends nothing back.
                OkHttpClient client = new OkHttpClient();
                // With attempt running from 0 to 2, there are at most three calls. Only an
                // IOException moves on to the next attempt.
                for (int attempt = 0; attempt <= 2; attempt++) {
                    try (Response response = client.newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            initAdState();
                        }
                        // Any response ends the loop, so an unsuccessful status is not retried.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Builds the given base URL plus the encrypted device/user info as the value of "i", routed
     * by NetWorkUtil.toBackend. If encryption fails, data stays "", so the result ends in "?i=".
     */
    public String getLotteryUrl(String url) {

        Map<String, String> map = new HashMap<>();
        // The keys mean what they mean in every backend request (NetWork.getLastUrl): "ai" is
        // the Android id.
        AppDataInstance.AppParameterBean app = AppDataInstance.getAppParameterDean();
        map.put("ai", app.androidID);
        map.put("av", AppParametersUtil.getVersionName());
        map.put("bundleid", app.bundleId);
        map.put("c", AppParametersUtil.getChannel());
        map.put("imei", app.deviceIMEI);
        map.put("mt", app.deviceSystemModel);
        map.put("n", ResourceHelper.getString(R.string.app_name));
        map.put("ns", String.valueOf(NetWork.getAPNType()));
        map.put("sv", app.sdkIncremental);
        map.put("uid", AccountManager.getId());
        // This fixed constant is the key for the URL parameters; the ad check uses the key from
        // ConfigInfo instead.
        String desString = "KEY_PLACEHOLDER";//秘钥
        String data = "";
        try {
            String params = JSON.toJSONString(map);
            byte[] encryptResult = Codec.encrypt(params, desString);
            data = EncodeUtils.base64Encode2String(encryptResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = NetWorkUtil.toBackend(url + data);
        return url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "onActivityResult: " + requestCode + resultCode);
        // Only this request and result pair starts the check. Any other result, such as a
        // cancelled ad, does nothing.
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
        //初始化WebView
        rlStamps = (FrameLayout) findViewById(R.id.fl_stamps);
        loadLotteryPage();
        // The JS object "android_ad" is added after the WebView is created, so the page reaches
        // the bridge under that name.
        webView.addJavascriptInterface(new JsBridge(webView, getActivity()), "android_ad");
        // These starting values are used until the page starts its first ad, at which point
        // goLoadVideoAdvert replaces them.
        adid = UUID.randomUUID().toString();
        timeStamp = System.currentTimeMillis();
        wxPayReceiver = new WxPayReceiver();

        // One receiver is registered under two filters, and the single unregister call in
        // onDestroy removes it from both.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(wxPayReceiver, new IntentFilter(PayActions.PAY_SUCCESS));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(wxPayReceiver, new IntentFilter(PayActions.PAY_FAILURE));

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(wxPayReceiver);
        super.onDestroy();
    }

    /**
     * Goes back one page when the WebView has history. The back button is hidden again either way,
     * whatever page results.
     */
    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        if (webView.canGoBack()) {
            webView.goBack();
        }
        findViewById(R.id.common_left_button).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }


    //交互对象
    public class JsBridge {
        /**
         * The arguments are not stored; the bridge uses the fragment's own webView and
         * getContext() instead.
         */
        public JsBridge(WebView webView, Activity currentActivity) {
        }

        /**
         * Called from page JavaScript on a WebView thread. It is ignored unless the current page
         * is on the lottery origin.
         */
        @JavascriptInterface
        public void goLoadVideoAdvert() {
            if (!isLotteryPage()) {
                return;
            }
            // Renewed before the ad opens so that the later check and callback both encrypt this
            // ad's pair.
            adid = UUID.randomUUID().toString();
            timeStamp = System.currentTimeMillis();
            Intent intent = new Intent(getContext(), LotteryDollAdActivity.class);
            startActivityForResult(intent, AD_REWARD_REQUEST_CODE);
        }

        /**
         * payType 2 takes the "body" string of the goPay JSON as the AuthTask order. Any other
         * value treats goPay itself as the JSON for PayReq.
         */
        @JavascriptInterface
        public void goPay(int payType, String goPay) {
            if (!isLotteryPage()) {
                return;
            }

            try {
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

        /**
         * Forwards the event id and content unchanged to AnalysisReportUtil.postEvent; unlike the
         * two methods above, it runs on any page.
         */
        @JavascriptInterface
        public void pushEvent(String eventId,String content){
            AnalysisReportUtil.postEvent(eventId, content);
        }

    }


    /**
     * 刷新webView
     */
    public void refreshDataSetChanged() {
        // The WebView is built only when it is missing. Otherwise it reloads the lottery URL,
        // with freshly encrypted parameters.
        if (webView == null) {
            loadLotteryPage();
        } else {
            // Uses the same Authorization header as loadLotteryPage, built from the current token
            // type and auth value.
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", AccountManager.getTokenType() + " " + AccountManager.getAuth());
            webView.loadUrl(getLotteryUrl(STAMPS), headers);
        }
    }

    /**
     * Puts a WebView with JavaScript on in the container and loads the lottery page with the
     * session's token.
     */
    private void loadLotteryPage() {
        // A new WebView is built on each call and added on top of whatever the container already
        // holds.
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(mWebViewClient);
        // -1 is MATCH_PARENT, so the WebView fills the container in both directions.
        rlStamps.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", AccountManager.getTokenType() + " " + AccountManager.getAuth());
        webView.loadUrl(getLotteryUrl(STAMPS), headers);
    }

    /**
     * The Handler() constructor binds to the Looper of the thread that constructs the fragment,
     * and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    // Only "9000" counts as success and sends payCallback 1. Any other status,
                    // including null, shows the failure toast and sends 0.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.show("支付成功");
                        onPayEnd(1);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        ToastUtil.show("支付失败，取消订单");
                        onPayEnd(0);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Starts the back button hidden; onReceivedTitle shows it for the order-record and
     * product-detail titles.
     */
    @Override
    public void setLeftButton(@DrawableRes int leftBack) {
        findViewById(R.id.common_left_button).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.common_left_button)).setImageResource(leftBack);
        findViewById(R.id.common_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick(v);
            }
        });
    }

    /**
     * ColorUtils.getColor takes a color resource id, so callers pass R.color values and not ARGB
     * ints.
     */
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

    /**
     * The title bar views are made visible whenever one of the setters touches them.
     */
    private void openView(int viewId) {
        findViewById(viewId).setVisibility(View.VISIBLE);
    }

    /**
     * 微信支付回调广播
     */
    public class WxPayReceiver extends BroadcastReceiver {

        /**
         * Reports 1 for PAY_SUCCESS and 0 for PAY_FAILURE. Any other action is ignored.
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
