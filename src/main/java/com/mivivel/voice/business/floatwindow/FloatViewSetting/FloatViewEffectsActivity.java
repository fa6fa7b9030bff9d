/*
 * A grid screen of voice effects for the floating window, with a VIP gate added to the toggle used
 * by the background screen. A tap on a VIP-only item opens NeedVipDialog while ads are needed, and
 * the dialog's button starts the ad activity for result 333. When that result comes back, a second
 * dialog offers a second ad, started without a request code. A tap on any other item flips its
 * selection, saves it through the presenter and redraws the grid.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.effects.VoiceEffectItem;
import com.mivivel.voice.dialog.NeedVipDialog;
import com.mivivel.voice.utils.AnalysisReportUtil;

public class FloatViewEffectsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private FloatViewPresenter presenter;

    private FloatViewAdapter adapter;
    private GridView gvFloatViewEffect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_float_effect);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.float_view_setting_effects_title);
        presenter = new FloatViewPresenter(this);
        // Must come before getEffectItems, which returns null until init builds the list.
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
        // This runs for any result code, including the 0 set when the ad closes, and it leads to
        // the second ad step.
        if (requestCode == 333) {
            NeedVipDialog dialog = new NeedVipDialog(this, "2007007", "悬浮窗设置音效弹窗点击去解锁");
            dialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {

                @Override
                public void onClickAd(Activity activity) {
                    AnalysisReportUtil.postEvent("2007009", "悬浮窗设置音效弹窗点击完成1/2继续观看按钮");
                    Intent intent = new Intent(activity, FloatSettingEffectAdActivity.class);
                    // Started without a request code, so its close does not come back through
                    // onActivityResult.
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VoiceEffectItem item = adapter.getItem(position);
        // The same test decides whether the adapter shows the VIP badge.
        if (item.isNeedVipUnlocked() && AdManager.getInstance().isNeedShowAD()) {
            NeedVipDialog dialog = new NeedVipDialog(this, "2007007", "悬浮窗设置音效弹窗点击去解锁");
            dialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {

                @Override
                public void onClickAd(Activity activity) {
                    AnalysisReportUtil.postEvent("2007008", "悬浮窗设置音效弹窗点击免费领取会员按钮");
                    Intent intent = new Intent(activity, FloatSettingEffectAdActivity.class);
                    // Request code 333 is the one onActivityResult checks to open the follow-up
                    // dialog.
                    startActivityForResult(intent, 333, new Bundle());
                }
            });
            dialog.show();
            // The gated item's selection is left unchanged.
            return;
        }
        // Toggles the choice and saves the add or the removal to match the new flag.
        if (item.isFloatSelected()) {
            item.setFloatSelected(false);
            FloatViewPresenter.removeEffectFloatWindowSet(item);
        } else {
            item.setFloatSelected(true);
            FloatViewPresenter.addEffectFloatWindowSet(item);
        }
        adapter.notifyDataSetChanged();
    }

}
