/*
 * Lets the user pick which voice effects appear in the floating window, with VIP-only effects
 * locked behind a rewarded ad. A tap first checks the network and the config. A locked effect
 * opens NeedVipDialog, and its ad button starts FloatSettingEffectAdActivity with request 333.
 * Each 333 result opens the dialog again. Once the shared NeedVipDialog.step reaches 3, the next
 * ad starts with 334 instead, and that result shows a TakeVipSuccessDialog. Unlocked effects
 * toggle their float-selected flag and are added to or removed from the presenter's
 * floating-window set.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.dialog.TakeVipSuccessDialog;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.ToastUtil;

public class FloatViewEffectsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    private GridView gvFloatViewEffect;
    private FloatViewAdapter adapter;
    private FloatViewPresenter presenter;

    /**
     * Created only on the 333 path when step is 3, and shown when the 334 result comes back.
     */
    private TakeVipSuccessDialog successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_float_effect);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.float_view_setting_effects_title);

        presenter = new FloatViewPresenter(this);
        // The items must be set up before getEffectItems hands the list to the adapter.
        presenter.initEffectsItems();

        gvFloatViewEffect = findViewById(R.id.gv_float_view_setting_effect);
        adapter = new FloatViewAdapter(presenter.getEffectItems(), R.layout.item_float_effect);
        gvFloatViewEffect.setAdapter(adapter);
        gvFloatViewEffect.setOnItemClickListener(this);
    }

    @Override
    protected void onLeftClick(View v) {
        
        super.onLeftClick(v);
        dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");
        // Any result code gets here, including the RESULT_CANCELED the ad activity sets on close,
        // so the dialog opens again after each ad.
        if (requestCode == 333) {
            // 看完广告回到当前界面的回调
            NeedVipDialog dialog = new NeedVipDialog(this, null, null);
            dialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                @Override
                public void onClickAd(Activity activity) {
                    Intent intent = new Intent(activity, FloatSettingEffectAdActivity.class);
                    // step is read when the button is clicked. At 3 the success dialog is prepared
                    // and request 334 is used, so the next return shows success instead of another
                    // dialog.
                    if (NeedVipDialog.step == 3) {
                        successDialog = new TakeVipSuccessDialog(FloatViewEffectsActivity.this);
                        startActivityForResult(intent, 334, new Bundle());
                    } else {
                        startActivityForResult(intent, 333, new Bundle());
                    }
                }

                @Override
                public void onClickCancel(Activity activity) {

                }

                @Override
                public void onClickClose() {

                }
            });
            dialog.show();

        } else if (requestCode == 334) {
            // Relies on successDialog having been created on the 333 path before this ad started.
            successDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        
        BaseVoiceEffectItem voiceEffectItem = adapter.getItem(position);

        // An APN type of 0 or an invalid config blocks any change. A toast is shown, and this
        // happens before the VIP check.
        if (NetWork.getAPNType() == 0 || !ConfigInfo.getInstance().isValidConfigItem()) {
            ToastUtil.show(R.string.toast_net_error_and_restar);
            return;
        }

        // 是否免费领取VIP
        if (voiceEffectItem.isNeedVipUnlocked() && AdManager.getInstance().isNeedShowAD()) {
            NeedVipDialog dialog = new NeedVipDialog(this, null, null);
            dialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                @Override
                public void onClickAd(Activity activity) {
                    // Records the dialog click before the ad starts.
                    AnalysisReportUtil.postEvent("2007008","悬浮窗设置音效弹窗点击免费领取会员按钮");
                    Intent intent = new Intent(activity, FloatSettingEffectAdActivity.class);
                    startActivityForResult(intent, 333, new Bundle());
                }

                @Override
                public void onClickCancel(Activity activity) {

                }

                @Override
                public void onClickClose() {

                }
            });
            dialog.show();
        } else {

            // Selection state lives on the item itself, and the adapter reads it back after
            // notifyDataSetChanged.
            if (voiceEffectItem.isFloatSelected()) {
                voiceEffectItem.setFloatSelected(false);
                presenter.removeEffectFloatWindowSet(voiceEffectItem);
            } else {
                voiceEffectItem.setFloatSelected(true);
                // The class must match exactly, so only ProfessionVoiceEffectItem itself passes
                // true. Any other class passes false, including a subclass of it.
                if(voiceEffectItem.getClass().equals(ProfessionVoiceEffectItem.class)) {
                    presenter.addEffectFloatWindowSet(voiceEffectItem, true);
                } else {
                    presenter.addEffectFloatWindowSet(voiceEffectItem, false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
