/*
 * Sends requests to the server and checks connectivity. postHttp sends a JSON POST synchronously
 * with OkHttp, and postHttpThread runs it on a new thread. postFileHttp sends a multipart POST
 * asynchronously through OkGo. Every request url goes through toBackend, and every request carries
 * "vapi" and "pkg" headers. Results come back through NetWorkInterface.onSuccess with the body
 * text, or onFailed with one of the constants below. Both senders first ask hasNet and report
 * ERROR_NO_NET_WORK without sending when no network is connected.
 */
package com.mivivel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.business.account.AppDataInstance;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.net.NetWorkInterface;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetWorkUtil {

    /**
     * Compared with the HTTP status; only a 200 response with a body reaches onSuccess.
     */
    public static final int CODE_SUCCESS = 200;
    /**
     * Reported before any request is built, together with the no-network string resource.
     */
    public static final int ERROR_NO_NET_WORK = -2;
    public static final int ERROR_UNKNOWN = -1;
    /**
     * token过期
     */
    public static final int ERROR_TOKEN = 401;
    public static final int NOT_PARAMS_ERROR = -3;

    /**
     * @param thenStr 用来请求服务器的json字符串
     */
    public static void postHttpThread(final String url, final String token, final String
        thenStr, NetWorkInterface callback) {
        // Each call starts its own thread, and postHttp's callbacks run on that thread, not on the
        // main thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                postHttp(url, token, thenStr, callback);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 注意更新的时候回调是在请求线程
     *
     * @param thenStr 用来请求服务器的json字符串
     */
    public static void postHttp(String url, String token, String thenStr,
                                NetWorkInterface callback) {
        // Checked before any client or request is created, so an offline call does no network
        // work.
        if (!hasNet()) {
            if (null != callback) {
                callback.onFailed(ERROR_NO_NET_WORK, ResourceHelper.getString(R.string.no_network));
            }
            return;
        }
        // A new OkHttpClient is built for each request.
        OkHttpClient okHttpClient = new OkHttpClient();
        // thenStr is sent as the raw request body with content type application/json.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), thenStr);
        Request request = null;
        // The Authorization header is added only for a non-null token. Both branches add "vapi" =
        // "1" and "pkg" from the app parameters' bundleId.
        if (null != token) {
            request = new Request.Builder().url(toBackend(url)).addHeader("Authorization", token)
                .addHeader("vapi","1").addHeader("pkg", AppDataInstance.getAppParameterDean().bundleId)
                .post(body).build();
        } else {
            request = new Request.Builder().url(toBackend(url)).addHeader("vapi","1").addHeader("pkg",AppDataInstance.getAppParameterDean().bundleId).post(body).build();
        }
        Call call = okHttpClient.newCall(request);
        try {
            // execute blocks the calling thread until the response or an IOException arrives.
            Response response = call.execute();
            // A 2xx code other than 200 calls no callback, so the caller can wait forever.
            if (response.isSuccessful()) {
                if (null != response.body()) {
                    if (response.code() == CODE_SUCCESS) {
                        try {
                            // Reading the body can throw too; that is reported as ERROR_UNKNOWN
                            // with an empty message.
                            String responseString = response.body().string();
                            callback.onSuccess(responseString);
                        } catch (IOException e) {
                            callback.onFailed(ERROR_UNKNOWN, "");
                            e.printStackTrace();
                        }

                    } else if (response.code() == ERROR_TOKEN) {
                        callback.onFailed(ERROR_UNKNOWN, ResourceHelper.getString(R.string
                            .login_time_out));
                    }
                }

            } else {
                // The code passed to onFailed is always ERROR_UNKNOWN, never the HTTP status. For
                // example a 401 gives onFailed(-1, login-timeout string), and a 500 gives
                // onFailed(-1, "").
                callback.onFailed(ERROR_UNKNOWN, response.code() == ERROR_TOKEN
                    ? ResourceHelper.getString(R.string.login_time_out) : "");
            }
        } catch (IOException e) {
            // Connection failures and timeouts thrown by execute are reported the same way as
            // unreadable bodies.
            callback.onFailed(ERROR_UNKNOWN, "");
            e.printStackTrace();
        }

    }


    /**
     * Multipart upload; the token is always sent as the Authorization header, and OkGo retries a
     * failed request up to 2 times before onError.
     */
    public static void postFileHttp(String url, String token, HttpParams httpParams,
                                    NetWorkInterface callback) {
        if (!hasNet()) {
            if (null != callback) {
                callback.onFailed(ERROR_NO_NET_WORK, ResourceHelper.getString(R.string.no_network));
            }
            return;
        }
        // The request runs asynchronously, so this method returns before any callback.
        OkGo.<String>post(toBackend(url))
            .isMultipart(true)
            .retryCount(2)
            .headers("Authorization", token)
            .headers("vapi","1")
            .headers("pkg", AppDataInstance.getAppParameterDean().bundleId)
            .params(httpParams)
            .execute(new StringCallback() {

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                    // Calls onSuccess only for status 200 with a non-null body.
                    if (response.isSuccessful()) {
                        if (null != response.body()) {
                            if (response.code() == CODE_SUCCESS) {
                                String s = response.body();
                                callback.onSuccess(s);
                            } else if (response.code() == ERROR_TOKEN) {
                                callback.onFailed(ERROR_UNKNOWN, ResourceHelper.getString(R.string
                                    .login_time_out));
                            }
                        }
                    }
                }

                // Errors reach the default handler and are then reported to the caller's callback.
                @Override
                public void onError(com.lzy.okgo.model.Response<String> response) {
                    super.onError(response);
                    callback.onFailed(ERROR_UNKNOWN, "");
                }
            });
    }


    /**
     * The url on the backend that the "mivivel.backend" system property names (as
     * "http://host:port"), when it is set: "https://api.example/a" becomes
     * "http://host:port/api.example/a". Other urls, and every url when it is not set, stay.
     */
    public static String toBackend(String url) {
        // The property is read on each call, so setting or clearing it takes effect for the next
        // request.
        String backend = System.getProperty("mivivel.backend");
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        // Null, unparsable, and non-matching urls come back unchanged, as does every url when the
        // property is unset.
        if (backend == null || parsed == null
                || !(parsed.host().endsWith(".example") || parsed.host().endsWith(".baidu.com"))) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(backend);
        return parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port())
                .encodedPath("/" + parsed.host() + parsed.encodedPath()).build().toString();
    }

    /**
     * 是否有网
     */
    public static boolean hasNet() {
        // Only delegates to isNetworkAvailable.
        if (isNetworkAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * @return 返回true代表有网络
     */
    public static boolean isNetworkAvailable() {
        // Uses the application instance, so it can be called without an Activity or other Context.
        ConnectivityManager cm =
            (ConnectivityManager) MainApplication.getInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // Returns true at the first connected network of any type; with no networks, or none
            // connected, the result is false.
            NetworkInfo[] netinfo = cm.getAllNetworkInfo();
            int len = netinfo.length;
            for (int i = 0; i < len; i++) {
                if (netinfo[i].isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

}
