/*
 * Binds each favourited VoicePackAnchorItem to a list row. Glide loads its icon URL into the icon
 * view, rounding the corners with a 40 dp radius converted to pixels. The title goes into the name
 * view, and packageCount fills the same count format string that FavoriteActivity uses for its
 * detail count.
 */
package com.mivivel.business.favorite;

import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.voicepackage.anchor.VoicePackAnchorItem;

import java.util.ArrayList;

public class FavoriteAdapter extends SimpleAdapter<VoicePackAnchorItem> {




    public FavoriteAdapter(ArrayList<VoicePackAnchorItem> mData, int mLayoutRes) {
        super(mData, mLayoutRes);
    }

    @Override
    protected void bindView(ViewHolder holder, VoicePackAnchorItem item) {

        Glide.with(holder.getView(R.id.iv_voice_package_icon)).load(item.iconURL)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40)))).into((ImageView) holder.getView(R.id.iv_voice_package_icon));

        holder.setText(R.id.tv_voice_package_name,item.title);
        holder.setText(R.id.tv_voice_package_num,String.format(StringUtils.getString(R.string.favorite_voice_count),item.packageCount));

    }



}
