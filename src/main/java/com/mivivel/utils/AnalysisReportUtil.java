/*
 * Builds and sends analytics event reports. getReportBodyString assembles one JSON document from
 * the event fields, device identifiers and device-feature flags. postEvent and postUserEvent
 * DES-encrypt that JSON, hex-encode it, wrap it as {"data": ...} and POST it through OkGo without
 * using the response. The shorter postEvent overloads also forward the event id to MobclickAgent
 * and AppLog, and postAdEvent forwards it to AppLog. initOkGoConfig has to run before any request
 * so OkGo has its client, and initAdConfig sets the shared adId that postAdEvent sends; until it
 * runs, adId is null.
 */
package com.mivivel.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.AppLog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.account.AppDataInstance;
import com.mivivel.data.ConfigInfo;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.imui.util.DesInfoUtil;
import com.mivivel.net.NetWork;
import com.mivivel.net.NetWorkInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * 打点工具类
 */
public class AnalysisReportUtil {
    /**
     * 头部域名
     */
    public static final String REPORT_HEADER = "https://report.example";
    /**
     * 事件上报接口
     */
    public static final String REPORT_EVENT = "/eventlog/funnyvoice";
    /**
     * 用户行为上报接口
     */
    public static final String REPORT_USER_EVENT = "/ad/event";

    /**
     * Installs one OkHttp client with 5-second read, write and connect timeouts as OkGo's global
     * client, with a default retry count of 3; each request below overrides this with 2.
     */
    public static void initOkGoConfig() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 读取超时时长设置
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        // 写入超时时长设置
        builder.writeTimeout(5000, TimeUnit.MILLISECONDS);
        // 链接超时时长设置
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        // init takes the MainApplication instance, so this must be called after the application
        // object exists.
        OkGo.getInstance().init(MainApplication.getInstance())
                .setOkHttpClient(builder.build())
                .setRetryCount(3);
    }

    /**
     * Reports a user-behaviour event to a separate host. Unlike the full postEvent, it puts ad_id
     * into the description slot and count into ad_count, and leaves ad_id and ad_time empty. It
     * encrypts with the ConfigInfo key rather than DesInfoUtil.getKey, sends an Authorization
     * header, and passes the JSON through NetWork.getLastUrl before upload.
     */
    public static void postUserEvent(String event_id,String ad_id,String count){
        // With no network the event is dropped silently and is not queued for later.
        if (!NetWorkUtil.hasNet()) {
            return;
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The position id is the first four characters of event_id, e.g. "1002ab" gives "1002".
        // This runs outside the try block, so an event_id shorter than four characters throws to
        // the caller.
        String positionId=event_id.substring(0,4);
        // A null count is turned into "" so ad_count is sent as an empty string.
        if(count==null){
            count="";
        }
        String reportBodyString = getReportBodyString(event_id, "", "", count, positionId, ad_id);
        String key = ConfigInfo.getInstance().getKey();
        try {
            // Any exception from encryption or from building the request is caught below and only
            // printed.
            String md5Info = DesInfoUtil.toHexString(DesInfoUtil.encrypt(reportBodyString, key));
            String auth = "";
            // The header value is "<tokenType> <auth>" only when both parts are non-empty;
            // otherwise an empty Authorization value is sent.
            if (!TextUtils.isEmpty(AccountManager.getTokenType())
                    && !TextUtils.isEmpty(AccountManager.getAuth())) {
                auth = AccountManager.getTokenType() + " " + AccountManager.getAuth();
            }
            Map<String, Object> infos = new HashMap<>();
            infos.put("data", md5Info);
            // 用户行为上报使用单独的业务域名
            PostRequest<String> request = OkGo.<String>post(NetWorkUtil.toBackend("https://api.example" + REPORT_USER_EVENT))
                    .retryCount(2)
                    .headers("Authorization", auth)
                    .upString(NetWork.getLastUrl(JSONObject.toJSONString(infos)), mediaType);
            // Every report carries vapi=1 and the bundle id, so AppDataInstance's parameter bean
            // must already be filled in.
            request.headers("vapi", "1").headers("pkg", AppDataInstance.getAppParameterDean().bundleId);
            // Both callbacks ignore the result, so the caller never learns whether the report
            // arrived.
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {

                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件上报接口
     */
    public static void postEvent(String event_id, String description) {
        // Sends the event to the backend with empty ad fields and no listener, then to
        // MobclickAgent and AppLog.
        postEvent(event_id, "", "", event_id.substring(0, 4), description, null);
        MobclickAgent.onEvent(MainApplication.getInstance(), event_id);
        AppLog.onEventV3(event_id);
    }

    /**
     * @param event_id    页面名称
     * @param description 描述
     * @param param       页面中的点击按钮动效等参数
     */
    public static void postEvent(String event_id, String description, org.json.JSONObject param) {
        postEvent(event_id, "", "", event_id.substring(0, 4), description, null);
        // param is converted through its JSON text into a string map for MobclickAgent. A null
        // param throws here, after the backend report has already started.
        Map<String, String> map = JSONObject.parseObject(param.toString(), new TypeReference<Map<String, String>>() {
        });
        MobclickAgent.onEvent(MainApplication.getInstance(), event_id, map);

        AppLog.onEventV3(event_id, param);
    }


    //广告事件
    private static String adId;

    /**
     * 初始化广告配置
     */
    public static void initAdConfig() {
        // A new random id on each call; every ad event after it shares that id until this runs
        // again.
        adId = UUID.randomUUID().toString();
    }

    /**
     * 广告事件上报接口
     */
    public static void postAdEvent(String event_id, String description, String ad_time) {
        String position_id = event_id.substring(0, 4);
        // Unlike the two-argument postEvent, ad events go to the backend and AppLog but not to
        // MobclickAgent.
        postEvent(event_id, adId, ad_time, position_id, description, null);
        AppLog.onEventV3(event_id);
    }

    /**
     * 事件上报接口
     *
     * @param event_id    事件ID
     * @param ad_id       广告ID
     * @param ad_time     广告时长
     * @param position_id 广告位ID
     */
    public static void postEvent(String event_id, String ad_id, String ad_time, String position_id, String description, final NetWorkInterface listener) {
        // With no network the listener gets code -2 and the no_network text. This is the only
        // place the listener is called, because the request callbacks below never use it.
        if (!NetWorkUtil.hasNet()) {
            if (listener != null) {
                listener.onFailed(-2, ResourceHelper.getString(R.string.no_network));
            }
            return;
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // ad_count is always empty on this path.
        String reportBodyString = getReportBodyString(event_id, ad_id, ad_time, "", position_id, description);
        try {
            //des
            String key = DesInfoUtil.getKey();
            // This path uses DesInfoUtil.getKey, while postUserEvent uses the ConfigInfo key, so
            // the two endpoints receive data under different keys.
            String md5Info = DesInfoUtil.toHexString(DesInfoUtil.encrypt(reportBodyString, key));
            Map<String, Object> infos = new HashMap<>();
            infos.put("data", md5Info);
            // The body is the plain {"data": hex} JSON here and is not passed through
            // NetWork.getLastUrl.
            PostRequest<String> request = OkGo.<String>post(NetWorkUtil.toBackend(REPORT_HEADER + REPORT_EVENT))
                    .retryCount(2)
                    .headers("vapi", "1");
            request.headers("pkg", AppDataInstance.getAppParameterDean().bundleId);
            request.upString(JSONObject.toJSONString(infos), mediaType)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取上报信息body
     */
    public static String getReportBodyString(String event_id,
                                             String ad_id,
                                             String ad_time,
                                             String ad_count,
                                             String position_id,
                                             String description) {
        // The report has three top-level keys: event_id, event_data with the five event fields,
        // and device, which nests an analysis map and inside that a cell map.
        Context context = MainApplication.getInstance().getBaseContext();

        Map<String, Object> map = new HashMap<>();
        Map<String, Object> eventData = new HashMap<>();
        Map<String, Object> device = new HashMap<>();
        Map<String, Object> analysis = new HashMap<>();

        eventData.put("ad_id", ad_id);
        eventData.put("ad_time", ad_time);
        eventData.put("ad_count", ad_count);
        eventData.put("position_id", position_id);
        eventData.put("description", description);

        // getUUID may create and persist the client id on its first call, so building a body can
        // write preferences.
        device.put("client_id", AppParametersUtil.getUUID());
        device.put("imei", AppDataInstance.getAppParameterDean().deviceIMEI);
        device.put("oaid", AppDataInstance.getAppParameterDean().deviceOAID);
        device.put("android_id", AppDataInstance.getAppParameterDean().androidID);
        device.put("mac", AppDataInstance.getAppParameterDean().macAddress);
        device.put("sys_version_code", AppParametersUtil.getSDKVersion());
        device.put("sys_version_name", AppDataInstance.getAppParameterDean().sdkIncremental);
        device.put("machine", AppDataInstance.getAppParameterDean().deviceSystemModel);
        device.put("brand", Build.BRAND);
        device.put("channel", AppParametersUtil.getChannel());
        device.put("app_version", AppParametersUtil.getVersionName());
        device.put("app_package", AppParametersUtil.getAppPackageName());
        device.put("app_name", StringUtils.getString(R.string.app_name));
        device.put("product_id", "1");
        device.put("ua", AppParametersUtil.getUserAgent());

        // Joins the APN type and the operator id from getOperator with an underscore, e.g.
        // "<apnType>_4" when the SIM operator is not one of the listed codes.
        device.put("network", NetWork.getAPNType() + "_" + AppParametersUtil.getOperator());

        //设备特征信息收集
        analysis.put("aliLastModified", DeviceUtil.aliLastModified(context));
        analysis.put("batteryLevel", DeviceUtil.batteryLevel(context));
        analysis.put("brightness", DeviceUtil.brightness(context));
        Map<String, Object> cell = new HashMap<>();
        // Cell CID and LAC come from one SimInfo lookup and are nested under analysis.cell.
        DeviceUtil.SimInfo simInfo = DeviceUtil.getSimInfo(context);
        cell.put("CID", simInfo.cid);
        cell.put("LAC", simInfo.lac);
        analysis.put("cell", cell);
        analysis.put("hasLocationPermission", DeviceUtil.hasLocationPermission(context));
        analysis.put("hasSimCard", DeviceUtil.hasSimCard(context));
        analysis.put("hasStoragePermission", DeviceUtil.hasStoragePermission(context));
        analysis.put("isCharging", DeviceUtil.isCharging(context));
        analysis.put("isInEmulator", DeviceUtil.isInEmulator());
        analysis.put("isInVirtual", DeviceUtil.isInVirtual(AppParametersUtil.getAppPackageName()));
        analysis.put("isRoot", DeviceUtil.isRoot());
        analysis.put("isXposedExist", DeviceUtil.isXposedExist());
        analysis.put("qqLastModified", DeviceUtil.qqLastModified(context));
        analysis.put("wxLastModified", DeviceUtil.wxLastModified(context));
        device.put("analysis", analysis);

        map.put("event_id", event_id);
        map.put("event_data", eventData);
        map.put("device", device);

        // fastjson serialises the HashMaps, so key order in the output is not fixed.
        return JSON.toJSONString(map);
    }

    /**
     * 点击事件
     */
    public static void onClick(String event_id) {
        //页面title
        org.json.JSONObject param = new org.json.JSONObject();
        // Sends the event to AppLog only, with a fixed title value in every event.
        try {
            param.put("title", "123");
            AppLog.onEventV3(event_id, param);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

    }
}
