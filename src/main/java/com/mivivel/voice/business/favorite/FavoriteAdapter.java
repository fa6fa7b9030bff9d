/*
 * Binds each saved anchor favorite to a row. Glide loads the icon from the item's relative iconURL
 * joined to a fixed host prefix and clips it with 40dp rounded corners. The title and the package
 * count go into the row's two text views.
 */
package com.mivivel.voice.business.favorite;

import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.voicepackage.anchor.VoicePackAnchorItem;

import java.util.ArrayList;

public class FavoriteAdapter extends SimpleAdapter<VoicePackAnchorItem> {

    public FavoriteAdapter(ArrayList<VoicePackAnchorItem> items, int layoutId) {
        super(items, layoutId);
    }

    @Override
    protected void bindView(SimpleAdapter.ViewHolder holder, VoicePackAnchorItem item) {
        Glide.with(holder.getView(R.id.iv_voice_package_icon))
                .load("https://voice.example" + item.iconURL)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40))))
                .into(((ImageView) holder.getView(R.id.iv_voice_package_icon)));

        holder.setText(R.id.tv_voice_package_name, item.title);
        // The count uses the same format string as the favorite voice count on FavoriteActivity,
        // filled with packageCount.
        holder.setText(R.id.tv_voice_package_num, String.format(StringUtils.getString(R.string.favorite_voice_count), item.packageCount));
    }
}
