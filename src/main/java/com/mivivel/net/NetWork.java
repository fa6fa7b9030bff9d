/*
 * Builds requests to the app server and runs them in the background, turning each reply into a
 * BaseItem for a TaskCallback. Every endpoint URL gets app and device query values from getLastUrl
 * before it is sent. Token requests read tokenType and accessToken from AccountManager and join
 * them with a space into the header of a NetWorkTask, which runs on the shared thread pool. When
 * no token is stored, callers get onFailed with the message "401" and no request is made.
 * requestUserInfo relies on that message to log in and retry.
 */
package com.mivivel.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.model.HttpParams;
import com.mivivel.R;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseCallBack;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.musicfate.detailbean.bean.UserInfoBean;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.AppParametersUtil;
import com.mivivel.utils.DateUtil;
import com.mivivel.utils.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetWork {

    /**
     * Base of the endpoint constants below: each constant is this host plus a path, and getLastUrl
     * adds the query string when the request is sent.
     */
    public static final String HTTP_HEADER = "https://app-server.example";


    public static final String USER_LOGIN = HTTP_HEADER + "/User/login";
    public static final String USER_INFO = HTTP_HEADER + "/User/info";
    public static final String USER_LOGOUT = HTTP_HEADER + "/User/logout";
    public static final String CHECK_UPDATE = HTTP_HEADER + "/config/update";
    public static final String CONFIG_INFO = HTTP_HEADER + "/config/ConfigInfo";
    public static final String AD_FREE = HTTP_HEADER + "/user/AdFreeTime";
    public static final String PAYMENT_INFO = HTTP_HEADER + "/user/UnifiedOrder";
    public static final String CATEGORY = HTTP_HEADER + "/voice/category";
    public static final String RECHARGE_INFO = HTTP_HEADER + "/user/RechargeItem";
    public static final String PACKAGE = HTTP_HEADER + "/voice/package";
    public static final String USER_INFRINGE = HTTP_HEADER + "/user/Question";
    public static final String PACKAGE_APPRECIATE = HTTP_HEADER + "/user/behavior";
    public static final String PACKAGE_APPRECIATE_STATUS = HTTP_HEADER + "/voice/live";

    /**
     * 获取配置信息
     *
     * @param callback 回调
     */
    public static void getConfig(TaskCallback<BaseItem> callback) {
        requestWithToken(NetWork.CONFIG_INFO, null, callback);
    }

    /**
     * 登录
     *
     * @param callback 回调
     */
    public static void login(TaskCallback<BaseItem> callback) {
        // The login body is the JSON text {"type":4}. It goes out through request, so no token
        // header is attached.
        JSONObject object = new JSONObject();
        try {
            object.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetWork.request(USER_LOGIN, object.toString(), callback);
    }

    public static void requestUserInfo(BaseCallBack callBack) {

        // Runs once a login has succeeded during requestUserInfo. It stores the returned
        // accessToken and tokenType in AccountManager, then calls requestUserInfo again, which now
        // finds a token and takes the user-info branch. If the reply lacks either key, the
        // JSONException is only logged and callBack is never reached.
        TaskCallback loginCallback = new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                try {
                    JSONObject object = new JSONObject(item.getData());
                    // 设置accessToken和tokenType
                    String access_token = object.getString("accessToken");
                    AccountManager.setAuth(access_token);
                    AccountManager.setTokenType(object.getString("tokenType"));
                    // 再次请求用户信息
                    NetWork.requestUserInfo(callBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception ex) {

            }
        };

        // 创建请求体
        JSONObject object = new JSONObject();
        try {
            object.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same {"type":4} text that login builds, here sent to USER_INFO.
        String  formBody= object.toString();

        // Both values must be non-empty to ask USER_INFO; if either is empty, the flow goes
        // straight to login.
        String tokenType = AccountManager.getTokenType();
        String accessToken = AccountManager.getAuth();

        // 如果token为空则重新登录，不为空则获取用户信息
        if (tokenType.length() > 0 && accessToken.length() > 0) {
            NetWork.requestWithToken(USER_INFO, formBody, new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    // error 0 means success. name, id and etm are required, because getString and
                    // getLong throw and skip callBack when they are missing. The four balances use
                    // optInt, so a missing one becomes 0.
                    if (item.getError() == 0) {
                        try {
                            JSONObject body = new JSONObject(item.getData());
                            AccountManager.setUserName(body.getString("name"));
                            AccountManager.setId(body.getString("id"));
                            AccountManager.setTimeStamp(body.getLong("etm"));
                            AccountManager.setBenefit(body.optInt("goldBalance"), body.optInt("goldTotal"),
                                    body.optInt("diamondBalance"), body.optInt("diamondTotal"));
                            if (callBack != null) {
                                callBack.onCallBack();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (item.getError() == 1) {
                        // error 1 is treated as a bad session: a toast is shown and a fresh login
                        // starts, after which loginCallback repeats this request. Any other error
                        // code is ignored.
                        ToastUtils.showShort("用户信息出错");
                        NetWork.login(loginCallback);
                    }
                }

                @Override
                public void onFailed(Exception ex) {
                    // A failure whose message is "401" clears the stored account data. That
                    // message comes from an HTTP 401 or from requestWithToken finding no token.
                    // Other failures are ignored.
                    if (ex.getMessage().equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))) {
                        AccountManager.resetAccountData(null);
                    }
                }
            });
        } else {
            // No stored token, so log in first; loginCallback then calls this method again.
            NetWork.login(loginCallback);
        }
    }

    /**
     * 请求网络
     *
     * @param url      网址
     * @param formBody body
     * @param callback 回调
     */
    public static void request(String url, String formBody, TaskCallback callback) {
        // Plain request with a null header. A null body becomes "", so NetWorkTask is given
        // non-null text.
        NetWorkTask task = new NetWorkTask(getLastUrl(url), null, formBody == null ? "" : formBody);
        task.setCallback(callback);
        ThreadPoolFactory.getThreadPool().execute(task);
    }

    /**
     * 请求网络（带授权token）
     *
     * @param url      网址
     * @param formBody body
     * @param callback 回调
     */
    public static void requestWithToken(String url, String formBody, TaskCallback callback) {
        requestWithToken(url, formBody, callback, true);
    }

    private static void requestWithToken(String url, String formBody, TaskCallback callback, boolean addQuery) {
        String tokenType = AccountManager.getTokenType();
        String accessToken = AccountManager.getAuth();
        // 如果token为空则回调401失败，不为空则带授权头请求
        if (tokenType.length() > 0 && accessToken.length() > 0) {
            // The header text is tokenType, a space, then accessToken. For example, tokenType
            // "Bearer" and token "abc" give "Bearer abc".
            String header = tokenType + " " + accessToken;
            // addQuery false means the caller has already appended the query values, so the URL is
            // used exactly as given.
            NetWorkTask task = new NetWorkTask(addQuery ? getLastUrl(url) : url, header, formBody == null ? "" : formBody);
            task.setCallback(callback);
            ThreadPoolFactory.getThreadPool().execute(task);
        } else {
            // No request is made. callback.onFailed runs at once on the caller's thread with the
            // message "401", the same text requestUserInfo checks for.
            callback.onFailed(new Exception(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED)));
        }
    }

    /**
     * requestWithToken for the track requests, with the query values URL-encoded.
     */
    public static void requestWithTokenEncode(String url, String formBody, TaskCallback callback) {
        StringBuilder encoded = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            // Walks getCustomerMap in insertion order, which gives the same keys in the same order
            // as getLastUrl. Each value is percent-encoded as UTF-8, so a model such as "Pixel 7"
            // is sent as "Pixel+7".
            for (Map.Entry<String, Object> entry : getCustomerMap().entrySet()) {
                encoded.append(separator).append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8. This branch rethrows unchecked rather than
            // sending a half-built URL.
            throw new IllegalStateException(e);
        }
        // addQuery false stops getLastUrl from appending a second, unencoded copy of the same
        // values.
        requestWithToken(encoded.toString(), formBody, callback, false);
    }

    /**
     * Uploads files and fields as a multipart request with the token.
     */
    public static void requestFileWithToken(String url, HttpParams params, TaskCallback<BaseItem> callback) {
        String tokenType = AccountManager.getTokenType();
        String accessToken = AccountManager.getAuth();
        // Same missing-token rule as requestWithToken: if either value is empty, onFailed("401")
        // runs immediately and nothing is uploaded.
        if (tokenType.length() == 0 || accessToken.length() == 0) {
            callback.onFailed(new Exception(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED)));
            return;
        }
        // Goes through NetWorkUtil.postFileHttp instead of NetWorkTask, with the same "tokenType
        // accessToken" header and the same getLastUrl query.
        NetWorkUtil.postFileHttp(getLastUrl(url), tokenType + " " + accessToken, params, new NetWorkInterface() {
            @Override
            public void onSuccess(String response) {
                // The raw reply is parsed into a BaseItem without checking its error code, so
                // callers read getError themselves. On failure only the error text is kept and the
                // int code is dropped.
                callback.onSuccess(JSON.parseObject(response, BaseItem.class));
            }

            @Override
            public void onFailed(int code, String error) {
                callback.onFailed(new Exception(error));
            }
        });
    }

    /**
     * The music-fate profiles of these users (/yinyu/userinfo takes the ids comma-separated).
     */
    public static void requestFateUserInfo(List<String> ids, TaskCallback<List<UserInfoBean>> callback) {
        Map<String, Object> map = new HashMap<>();
        // Ids are joined with commas: ["7","9"] gives {"UserId":"7,9"}, and an empty list gives an
        // empty string.
        map.put("UserId", String.join(",", ids));
        // This full URL still gets getLastUrl's query values, because the public requestWithToken
        // passes addQuery true.
        requestWithToken("https://voice-api.example/yinyu/userinfo", JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // Only error 0 parses data as a list of UserInfoBean. Any other code becomes
                // onFailed with the server message. Transport failures and missing-token failures
                // pass through unchanged.
                if (item.getError() == 0) {
                    callback.onSuccess(JSON.parseArray(item.getData(), UserInfoBean.class));
                } else {
                    callback.onFailed(new Exception(item.getMessage()));
                }
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * The device and app facts that getLastUrl puts in the query, as a map.
     */
    public static Map<String, Object> getCustomerMap() {
        // LinkedHashMap keeps the keys in the order getLastUrl appends them, so encoded and plain
        // URLs carry the same sequence.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("av", AppParametersUtil.getVersionName());
        map.put("bundleid", AppParametersUtil.getBundleID());
        map.put("imei", AppParametersUtil.getIMEI());
        map.put("oaid", AppParametersUtil.getOAID());
        map.put("mac", AppParametersUtil.getMacAddress());
        map.put("ai", AppParametersUtil.getAndroidId());
        map.put("sv", AppParametersUtil.getSDKIncremental());
        map.put("mt", AppParametersUtil.getSystemModel());
        map.put("pid", AppParametersUtil.getPId());
        map.put("ns", getAPNType());
        map.put("c", AppParametersUtil.getChannel());
        // Every value is read when the map is built, so ts is the timestamp at build time.
        map.put("ts", DateUtil.getTimestamp());
        map.put("n", ResourceHelper.getString(R.string.app_name));
        map.put("sng", AppParametersUtil.getSng());
        return map;
    }

    /**
     * 请求网络的url地址
     *
     * @param url 地址
     * @return url
     */
    public static String getLastUrl(String url) {
        return getLastUrl(url, false);
    }

    public static String getLastUrl(String url, boolean isEncode) {
        // The first value is joined with '?' or '&', depending on whether the URL already has a
        // query; every later value uses '&'. Values are appended as they are;
        // requestWithTokenEncode is the encoded variant.
        StringBuilder newUrl = new StringBuilder(url);

        if (url.contains("?")) {
            newUrl.append("&av=")
                    .append(AppParametersUtil.getVersionName());
        } else {
            newUrl.append("?av=")
                    .append(AppParametersUtil.getVersionName());
        }
        newUrl.append("&bundleid=").append(AppParametersUtil.getBundleID())
                .append("&imei=").append(AppParametersUtil.getIMEI())
                .append("&oaid=").append(AppParametersUtil.getOAID())
                .append("&mac=").append(AppParametersUtil.getMacAddress())
                .append("&ai=").append(AppParametersUtil.getAndroidId())
                .append("&sv=").append(AppParametersUtil.getSDKIncremental())
                .append("&mt=").append(AppParametersUtil.getSystemModel())
                .append("&pid=").append(AppParametersUtil.getPId())
                .append("&ns=").append(getAPNType())
                .append("&c=").append(AppParametersUtil.getChannel())
                .append("&ts=").append(DateUtil.getTimestamp())
                .append("&n=").append(ResourceHelper.getString(R.string.app_name))
                .append("&sng=").append(AppParametersUtil.getSng());
        return newUrl.toString();
    }


    /**
     * Classifies the active connection into the code sent as ns and as the first part of the event
     * report's network field. The codes are: 0 for no active network, or a type other than Wi-Fi
     * and mobile; 1 for Wi-Fi; 4 for LTE when not roaming; 3 for the listed 3G subtypes under
     * their condition; 2 for other mobile cases.
     */
    public static int getAPNType() {
        int netType = 0;
        //获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager connMgr = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        if (null == activeNetInfo) {
            return netType;
        }
        int nType = activeNetInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            int subtype = activeNetInfo.getSubtype();
            final TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Roaming changes the result: LTE while roaming fails this test and falls through to
            // the final else, giving 2.
            if (subtype == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                netType = 4;
            } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
                    || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !telephonyManager.isNetworkRoaming()) {
                netType = 3;
            } else if (subtype == TelephonyManager.NETWORK_TYPE_GPRS
                    || subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
                netType = 2;
            } else if (subtype == TelephonyManager.NETWORK_TYPE_CDMA
                    && !telephonyManager.isNetworkRoaming()) {
                netType = 2;
            } else {
                // CDMA and every unlisted mobile subtype also end at 2, so 2 is the default for
                // mobile.
                netType = 2;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }
}
