/*
 * Same NeedVipDialog handling as VipAdListenerError for a HomeFragment: the ad button posts an
 * event with NeedVipDialog.step and starts RealTimeAdActivity with code 888 while the fragment is
 * attached. Close posts its event and cancel does nothing.
 */
package com.mivivel.business.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivivel.R;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class VipAdListenerNoPhone implements NeedVipDialog.OnNeedVipDialogListener {
    final HomeFragment fragment;

    VipAdListenerNoPhone(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClickAd(Activity activity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count", String.valueOf(NeedVipDialog.step));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalysisReportUtil.postEvent("2002009", "实时变声点击领会员按钮次数", jsonObject);

        Intent adIntent = new Intent(activity, RealTimeAdActivity.class);

        // Guards against IllegalStateException on a detached fragment. This class shows the
        // toast_no_phone_get_validate message in that case.
        if (fragment.isAdded()) {
            fragment.startActivityForResult(adIntent, 888, new Bundle());
        }  else {
            ToastUtil.show(R.string.toast_no_phone_get_validate);
        }
    }

    @Override
    public void onClickCancel(Activity activity) {

    }

    @Override
    public void onClickClose() {
        AnalysisReportUtil.postEvent("2002011", "实时变声领会员弹窗关闭按钮");
    }
}
