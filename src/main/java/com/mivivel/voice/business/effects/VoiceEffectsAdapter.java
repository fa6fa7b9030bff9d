/*
 * Binds VoiceEffectItem entries to list rows, showing the icon, the title, a selected marker, and
 * a VIP lock badge that appears only while AdManager reports that ads are needed. setSelectedItem
 * rewrites the selection flag of every item by matching titles and then redraws the whole list.
 */
package com.mivivel.voice.business.effects;

import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.ad.AdManager;

import java.util.ArrayList;

/**
 * 变声特效列表的适配器
 */
public class VoiceEffectsAdapter extends SimpleAdapter<VoiceEffectItem> {

    private ViewHolder viewHolder;

    public VoiceEffectsAdapter(ArrayList<VoiceEffectItem> mData, int mLayoutRes) {
        super(mData, mLayoutRes);
    }


    @Override
    protected void bindView(ViewHolder holder, VoiceEffectItem item) {
        setViewHolder(holder);

        holder.setImageResource(R.id.iv_voice_effects_icon,item.getEffectsIconId());
        holder.setText(R.id.tv_voice_effects_title,item.getTitle());
        if (item.isSelected()) {
            holder.setVisibility(R.id.iv_voice_effects_selected, View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so a row has the same layout whether selected or
            // not.
            holder.setVisibility(R.id.iv_voice_effects_selected, View.INVISIBLE);
        }
        if (AdManager.getInstance().isNeedShowAD()) {
            if (item.isNeedVipUnlocked()) {
                holder.setVisibility(R.id.vip_permission_effects, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.vip_permission_effects, View.GONE);
            }
        } else {
            // When ads are not needed the item's own VIP flag is cleared, so the change lasts
            // beyond this row binding.
            item.setNeedVipUnlocked(false);
            holder.setVisibility(R.id.vip_permission_effects, View.GONE);
        }

    }

    private void setViewHolder(ViewHolder holder){
        viewHolder = holder;
    }

    private ViewHolder getViewHolder(){
        return viewHolder;
    }

    /**
     * 刷新数据 只更新选中状态
     */
    public void setSelectedItem(final VoiceEffectItem updateItem, final boolean isSelected){
        ArrayList<VoiceEffectItem> effectItems = getmData();
        for(int j = 0;j<effectItems.size(); j++){
            VoiceEffectItem item = effectItems.get(j);
            // Items match by title, not by identity: each item with the same title takes
            // isSelected and all others are deselected, so passing false clears the whole list.
            if(updateItem.getTitle().equals(item.getTitle())){
                item.setSelected(isSelected);
            }else {
                item.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

}
