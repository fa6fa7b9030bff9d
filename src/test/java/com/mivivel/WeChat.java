package com.mivivel;

import android.app.Application;
import android.os.Bundle;

import com.mivivel.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays WeChat's part of a payment, which only a test asks for: WeChat starts the app's pay
 * result screen with its answer, sent through the WeChat SDK's own channel.
 */
public final class WeChat {

    private WeChat() {
    }

    /**
     * The answer to the pay request tagged with this wherePay; opens the screen it reaches.
     */
    public static WXPayEntryActivity payResult(String wherePay, boolean paid) {
        PayResp resp = new PayResp();
        // ERR_COMM stands for any failure here. WXPayEntryActivity treats every code except ERR_OK
        // as not paid.
        resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
        // This is the same extData shape that WXPayEntryActivity reads wherePay from.
        resp.extData = "{\"wherePay\":\"" + wherePay + "\"}";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // Sent through the SDK's channel, the intent arrives as WeChat would send it, so
        // handleIntent in the activity can accept it.
        MMessageActV2.send(app, args);
        return Screens.open(WXPayEntryActivity.class);
    }
}
