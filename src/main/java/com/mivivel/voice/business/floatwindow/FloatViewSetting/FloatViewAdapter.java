/*
 * Binds each VoiceEffectItem into a grid cell with its icon and title. A selected marker is shown
 * only while the item is chosen for the floating window. A VIP badge is shown only when the item
 * needs VIP and AdManager still says ads are needed.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.effects.VoiceEffectItem;

import java.util.ArrayList;

public class FloatViewAdapter extends SimpleAdapter<VoiceEffectItem> {

    public FloatViewAdapter(ArrayList<VoiceEffectItem> mData, int mLayoutRes) {
        super(mData, mLayoutRes);
    }

    @Override
    protected void bindView(ViewHolder holder, VoiceEffectItem item) {
        holder.setImageResource(R.id.iv_voice_effects_icon, item.getEffectsIconId());
        holder.setText(R.id.tv_voice_effects_title, item.getTitle());
        if (item.isFloatSelected()) {
            holder.setVisibility(R.id.iv_selected_status, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_selected_status, View.GONE);
        }
        // This is the same test that FloatViewEffectsActivity.onItemClick uses, so a badged cell
        // is exactly one whose tap opens the unlock dialog.
        if (item.isNeedVipUnlocked() && AdManager.getInstance().isNeedShowAD()) {
            //显示vip限定的标签
            holder.setVisibility(R.id.iv_need_vip, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_need_vip, View.GONE);
        }
    }
}
