/*
 * Handles WeChat sharing through its OpenSDK. A single static IWXAPI is created and registered on
 * first use, with an app id taken from ConfigInfo or, when that is empty, from Constants. Callers
 * can check that WeChat is installed, which shows a toast when it is not, and share a web link
 * with the app name, a slogan and the launcher-icon thumbnail. getApi or isWeiXinAppInstall
 * creates the api when it is still null, and one of them must run before shareToWX, which uses the
 * field directly.
 */
package com.mivivel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.BaseApplication;
import com.mivivel.common.Constants;
import com.mivivel.data.ConfigInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtils {

    public static void regToWx() {
        // Creation and registration both use the same id from getAppId, so a configured id
        // replaces the constant for both.
        api = WXAPIFactory.createWXAPI(BaseApplication.getInstance().getBaseContext(), getAppId(), true);
        api.registerApp(getAppId());
    }

    public static String getAppId() {
        String appId = ConfigInfo.getInstance().getWxAppId();
        // A null or empty configured id falls back to Constants.WX_APP_ID.
        if (appId != null && appId.length() > 0) {
            return appId;
        }
        return Constants.WX_APP_ID;
    }


    private static IWXAPI api = null;

    public static IWXAPI getApi() {
        if (api == null) {
            WXUtils.regToWx();
        }
        return api;
    }

    private static String buildTransaction(final String type) {
        // Appends the current milliseconds to the type, e.g. "Req" followed by the millisecond
        // count; a null type gives the digits alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static boolean isWeiXinAppInstall() {
        if (api == null) {
            regToWx();
        }
        if (api.isWXAppInstalled()) {
            return true;
        }

        ToastUtil.show(R.string.wechat_is_not_installed);
        return false;
    }

    public static void shareToWX(String url, int type) {
        // A null or empty url returns silently, without a toast or a request.
        if (url == null || url.length() == 0) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.description = StringUtils.getString(R.string.share_slogan);
        msg.title = StringUtils.getString(R.string.app_name);
        Bitmap thumb = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(),
                R.mipmap.ic_launcher);
        // The launcher icon is decoded and converted to bytes to serve as the shared link's
        // thumbnail.
        msg.thumbData = ConvertUtils.bitmap2Bytes(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WXUtils.buildTransaction("Req");
        req.message = msg;
        // type is passed straight through as the SDK scene value, so the caller chooses where the
        // link is shared.
        req.scene = type;
        WXUtils.api.sendReq(req);
    }
}
