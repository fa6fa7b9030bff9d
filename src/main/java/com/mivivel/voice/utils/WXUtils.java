/*
 * Wraps the WeChat Open SDK. It creates and registers one shared IWXAPI for the fixed app id,
 * checks whether WeChat is installed, and shares a web page link. getApi and isWeiXinAppInstall
 * call regToWx when no API exists yet, but shareToWX uses the field directly. For that reason,
 * regToWx, getApi or isWeiXinAppInstall must run before sharing.
 */
package com.mivivel.voice.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtils {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Stays null until regToWx runs, and is replaced by a new instance on each later regToWx call.
     */
    private static IWXAPI api = null;

    public static void regToWx() {
        // The third argument, true, asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(BaseApplication.getInstance().getBaseContext(),APP_ID,true);
        api.registerApp(APP_ID);
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static IWXAPI getApi() {
        if(api == null) {
            regToWx();
        }
        return api;
    }

    private static String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type. For example, type "Req" at millis
        // 1234 gives "Req1234", and a null type gives just "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static boolean isWeiXinAppInstall(){
        if(api == null) {
            regToWx();
        }
        if (api.isWXAppInstalled()) {
            return true;
        } else {
            // Showing the toast here means callers do not need to report a missing WeChat
            // themselves.
            ToastUtil.show("未安装微信");
            return false;
        }
    }

    public static void shareToWX(String url, int type) {
        // A null or empty link is ignored silently.
        if (url==null || url.length()==0){
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = StringUtils.getString(R.string.share_slogan);
        msg.title = StringUtils.getString(R.string.app_name);
        // The launcher icon is decoded and converted to bytes to serve as the share thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.mipmap.ic_launcher);
        msg.thumbData = ConvertUtils.bitmap2Bytes(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("Req");
        req.message = msg;
        // type is passed straight through as the SendMessageToWX scene, for example
        // SendMessageToWX.Req.WXSceneSession for a chat or WXSceneTimeline for moments.
        req.scene = type;
        api.sendReq(req);
    }
}
