package com.mivivel.business.floatwindow;

import android.view.View;

import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.mine.minevoice.MineVoiceItem;

import java.util.ArrayList;

/**
 * Adapter for my-voice rows in the float window: the file name without its extension, and no
 * redirect icon, since a row plays at once.
 */
public class FloatMineVoiceAdapter extends SimpleAdapter<MineVoiceItem> {


    /**
     * data holds the my-voice rows; layoutRes is the row layout.
     */
    public FloatMineVoiceAdapter(ArrayList<MineVoiceItem> data, int layoutRes) {
        super(data, layoutRes);
    }

    /**
     * Every row gets the same icon. The redirect icon is hidden on each bind.
     */
    @Override
    protected void bindView(ViewHolder holder, MineVoiceItem item) {
        holder.setImageResource(R.id.iv_item_float_icon, R.drawable.mine_voice_new);
        holder.setText(R.id.tv_item_float_title, item.getFileNameWithoutExtension());
        holder.setVisibility(R.id.iv_float_redirect, View.GONE);
    }
}
