/*
 * Sends JSON POST requests to the backend, wrapping each non-empty body in a DES-encrypted,
 * hex-encoded envelope and passing the "data" field of successful responses through
 * DesInfoUtil.decrypt. httpPostWithToken adds an Authorization header from IMHelper and delegates
 * to httpPost. httpPost maps the url through NetWorkUtil.toBackend, encrypts the body with
 * getDesData and enqueues the call asynchronously. Results reach the caller on OkHttp's callback
 * thread through OnCompleted.
 */
package com.mivivel.imui.common;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.imui.common.helper.IMHelper;
import com.mivivel.imui.util.DesInfoUtil;
import com.mivivel.utils.NetWorkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class YinyuNet {
    /**
     * onSuccess always receives code 0; onError receives -1 for transport or parsing failures,
     * otherwise the HTTP status with the raw body text.
     */
    public interface OnCompleted {
        void onSuccess(int code, String data);
        void onError(int code, String errorMsg);
    }


    /**
     * Builds {"data": content, "query": JSON of IMHelper's post map}, serializes it, encrypts it
     * with DesInfoUtil's key, hex-encodes it and wraps it as {"data": hex}; any exception returns
     * "", so the request goes out with an empty body.
     */
    public static String getDesData(String content) {
        try {
            Map<String,String> map = new HashMap<>();
            Map<String, Object> commonMap = IMHelper.getInstance().getPostMap();

            map.put("data", content);
            map.put("query", JSON.toJSONString(commonMap));
            Map<String, String> postMap = new HashMap<>();
            postMap.put("data",  DesInfoUtil.toHexString(DesInfoUtil.encrypt(JSON.toJSONString(map),DesInfoUtil.getKey())));
            return JSON.toJSONString(postMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void httpPostWithToken(String url, @Nullable Headers headers, String postData, OnCompleted completed) {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null) {
            builder = headers.newBuilder();
        }
        // add rather than set, so an Authorization header already in the caller's headers stays
        // alongside this one.
        builder.add("Authorization", IMHelper.getInstance().getToken());
        httpPost(url, builder.build(), postData, completed);
    }

    /**
     *
     * @param url 网络请求的url
     * @param headers header参数
     * @param postData post请求的body参数
     * @param completed 网络请求完成后的回调
     */
    public static void httpPost(String url, Headers headers, String postData, OnCompleted completed) {
        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
        // A fresh client is built for every request.
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(NetWorkUtil.toBackend(url));
        if (headers != null) {
            builder.headers(headers);
        }
        builder.header("vapi", "1");
        // A null or empty postData sends an empty body without calling getDesData.
        builder.post(RequestBody.create(mediaType, (postData == null || postData.isEmpty()) ? "" : getDesData(postData)));
        final Call call = client.newCall(builder.build());
        try {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (completed != null) {
                        completed.onError(-1, e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (completed == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        try {
                            // A missing body, non-JSON text or an absent "data" field falls into
                            // the catch and reports -1.
                            JSONObject object = JSON.parseObject(response.body().string());
                            String responseData = DesInfoUtil.decrypt(object.getString("data"),DesInfoUtil.getKey());
                            completed.onSuccess(0, responseData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            completed.onError(-1, e.getMessage());
                        }
                    } else {
                        // The error body is passed on undecrypted.
                        completed.onError(response.code(), response.body().string());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
