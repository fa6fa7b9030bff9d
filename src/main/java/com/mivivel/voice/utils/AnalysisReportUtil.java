/*
 * Sends analytics events as JSON to the event server through OkGo; plain events also go to
 * MobclickAgent. The short overloads take positionId from the first four characters of eventId and
 * call the full postEvent. That method checks for a network, builds the body with
 * getReportBodyString and posts it with two retries. Ad events carry the adId created by
 * initAdConfig, so until initAdConfig has run, ad_id is null.
 */
package com.mivivel.voice.utils;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.lechuan.midunovel.base.okgo.OkGo;
import com.lechuan.midunovel.base.okgo.callback.StringCallback;
import com.lechuan.midunovel.base.okgo.model.Response;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.NetWorkInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;

/**
 * 上报事件
 */
public class AnalysisReportUtil {

    public static final String REPORT_EVENT = "https://event-server.example/eventlog";
    /**
     * Replaced by a new random UUID on each initAdConfig call; every ad event until the next call
     * shares it.
     */
    private static String adId = null;

    public static void postEvent(String eventId, String description) {
        // substring throws for an eventId shorter than four characters; "1001_open" gives
        // positionId "1001".
        String positionId = eventId.substring(0, 4);
        postEvent(eventId, "", "", positionId, description, null);

        //数据统计
        MobclickAgent.onEvent(MainApplication.getInstance(), eventId);
    }

    public static void initAdConfig() {
        adId = UUID.randomUUID().toString();
    }

    public static void postAdEvent(String eventId, String description, String adExposureTime) {
        String positionId = eventId.substring(0, 4);
        postEvent(eventId, adId, adExposureTime, positionId, description, null);
    }

    /**
     * callback is used only when there is no network, with code -2. The server's reply is never
     * passed to it.
     */
    public static void postEvent(String eventId, String adId, String adExposureTime, String positionId, String description, NetWorkInterface callback) {
        if (!NetWorkUtil.hasNet()) {
            if (callback != null) {
                callback.onFailed(-2, "没有网络");
            }
            return;
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        String requestBody = getReportBodyString(eventId, adId, adExposureTime, positionId, description);
        // retryCount(2) lets OkGo resend a failed post up to two more times. Apart from that,
        // success and error replies are ignored.
        OkGo.post(REPORT_EVENT)
                .retryCount(2)
                .upString(requestBody, mediaType)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }


    /**
     * Builds {"event_id", "event_data":{ad_id, ad_time, position_id, description}, "device":{…}}
     * and serializes it with fastjson. HashMap gives no fixed key order. network joins getAPNType
     * and getOperator with an underscore; for example, Wi-Fi with an unknown operator gives "1_4".
     */
    public static String getReportBodyString(String eventId, String adId, String adTime, String positionId, String description) {

        Map<String, Object> event = new HashMap<>();

        Map<String, Object> eventData = new HashMap<>();

        Map<String, Object> device = new HashMap<>();

        eventData.put("ad_id", adId);
        eventData.put("ad_time", adTime);
        eventData.put("position_id", positionId);
        eventData.put("description", description);

        device.put("client_id", AppParametersUtil.getUUID());
        device.put("imei", AppParametersUtil.getIMEI());
        device.put("oaid", AppParametersUtil.getOAID());
        device.put("android_id", AppParametersUtil.getAndroidId());
        device.put("mac", AppParametersUtil.getMacAddress());
        device.put("sys_version_code", AppParametersUtil.getSDKVersion());
        device.put("sys_version_name", AppParametersUtil.getSDKIncremental());
        device.put("machine", AppParametersUtil.getSystemModel());
        device.put("brand", Build.BRAND);
        device.put("channel", AppParametersUtil.getChannel());
        device.put("app_version", AppParametersUtil.getVersionName());
        device.put("app_package", AppParametersUtil.getAppPackageName());
        device.put("product_id", "1");
        device.put("ua", AppParametersUtil.getUserAgent());
        device.put("network", NetWork.getAPNType() + "_" + AppParametersUtil.getOperator());

        event.put("event_id", eventId);
        event.put("event_data", eventData);
        event.put("device", device);

        return JSON.toJSONString(event);
    }
}
