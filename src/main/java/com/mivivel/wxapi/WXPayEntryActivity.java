/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the launching intent to
 * the shared API object from WXUtils, which calls onResp for a response it recognises. If the
 * intent is not handled, the screen closes at once. For a pay response, the tag parsed from
 * extData picks one of three receivers, and unknown or unreadable tags are ignored. The screen
 * finishes after any response.
 */
package com.mivivel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivivel.business.dub.customized.wantcustoized.PublishCustomizedActivity;
import com.mivivel.business.dub.customized.wantcustoized.PublishSuccessActivity;
import com.mivivel.business.lotterydoll.PayActions;
import com.mivivel.utils.WXUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat starts this screen with the result of a payment. The screen that asked to pay, named by
 * the request's extData "wherePay", hears 2 when paid and 3 when not; the stamps page hears it as
 * a broadcast. Then it finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, an intent the SDK rejects would leave an empty screen open.
        if (!WXUtils.getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see this delivery rather than the first one.
        setIntent(intent);
        if (!WXUtils.getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are routed; the PayResp cast below relies on this type check.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any other errCode, including a user cancel, counts as not paid and is reported as 3.
            boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
            switch (wherePay(((PayResp) resp).extData)) {
                case "wantFormPublish":
                    // This static reference is null when that screen is not alive; the result is
                    // then dropped.
                    if (PublishCustomizedActivity.activity != null) {
                        PublishCustomizedActivity.activity.wxPayCallback(paid ? 2 : 3);
                    }
                    break;
                case "wantContinuePay":
                    if (PublishSuccessActivity.activity != null) {
                        PublishSuccessActivity.activity.wxPayCallback(paid ? 2 : 3);
                    }
                    break;
                case "lotteryDollPay":
                    // The broadcast stays in-process and reaches only receivers registered with
                    // LocalBroadcastManager.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                            new Intent(paid ? PayActions.PAY_SUCCESS : PayActions.PAY_FAILURE));
                    break;
                default:
                    break;
            }
        }
        finish();
    }

    private static String wherePay(String extData) {
        try {
            // For example, {"wherePay":"lotteryDollPay"} gives "lotteryDollPay", and a missing key
            // gives the empty default of optString; null or malformed input also ends in the
            // default case, never in a null switch.
            return extData == null ? "" : new JSONObject(extData).optString("wherePay");
        } catch (JSONException e) {
            return "";
        }
    }
}
