/*
 * Fills a grid cell from an effect item for both floating-window settings screens. It sets the
 * icon and title, shows a selected marker with a white title when the item's float-selected flag
 * is set, and shows a VIP badge. Both activities toggle item flags and then call
 * notifyDataSetChanged, so cells are rebound from those flags.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.effects.BaseVoiceEffectItem;

import java.util.ArrayList;

public class FloatViewAdapter extends SimpleAdapter<BaseVoiceEffectItem> {

    public FloatViewAdapter(ArrayList<BaseVoiceEffectItem> mData, int mLayoutRes) {
        
        super(mData, mLayoutRes);
    }

    @Override
    protected void bindView(ViewHolder holder, BaseVoiceEffectItem item) {
        
        holder.setImageResource(R.id.iv_voice_effects_icon, item.getEffectsIconId());
        holder.setText(R.id.tv_voice_effects_title, item.getTitle());

        // Colors are resolved through the item view's context because the adapter keeps no context
        // of its own.
        Context context = holder.getItemView().getContext();
        Resources resources = context.getResources();
        // Both branches set the marker visibility and the title color, so a recycled cell never
        // keeps the look of a previous item.
        if(item.isFloatSelected()) {
            holder.setVisibility(R.id.iv_selected_status, View.VISIBLE);
            holder.setTextColor(R.id.tv_voice_effects_title, resources.getColor(R.color.colorWhite));
        } else {
            holder.setVisibility(R.id.iv_selected_status, View.GONE);
            holder.setTextColor(R.id.tv_voice_effects_title, resources.getColor(R.color.textFont));
        }

        // 判断是否显示vip标签
        if (item.isNeedVipUnlocked() && AdManager.getInstance().isNeedShowAD()) {
            holder.setVisibility(R.id.iv_need_vip, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_need_vip, View.GONE);
        }
    }
}
