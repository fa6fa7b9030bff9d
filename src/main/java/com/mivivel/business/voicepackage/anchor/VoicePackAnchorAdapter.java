/*
 * Binds each anchor item into a grid card showing its title, play count, formatted package count,
 * rounded icon and a lock overlay. The overlay depends on two things: the item's isUnlocked flag,
 * which the presenter sets from AccountManager, and whether ads are currently being shown.
 */
package com.mivivel.business.voicepackage.anchor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;

import java.util.Set;

/**
 * Grid adapter for anchor cards; the lock overlay shows on the cards still locked while ads are on.
 */
public class VoicePackAnchorAdapter extends RecyclerViewAdapter<VoicePackAnchorItem> {

    private Set<String> unlockedAnchorSet;

    public VoicePackAnchorAdapter(Context context) {
        super(context);
        unlockedAnchorSet = AccountManager.getUnlockedAnchorSet();
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        VoicePackAnchorItem item = getItem(position);
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_play_count, item.playCount);
        holder.setText(R.id.tv_content_count,
                String.format(StringUtils.getString(R.string.voice_package_anchor_item_count), item.packageCount));

        // The lock shows only while ads are on and the item is still locked. With ads off, every
        // card is drawn open, which matches the presenter marking every item unlocked in that
        // case.
        if (AdManager.getInstance().isNeedShowAD() && !item.isUnlocked) {
            holder.setVisibility(R.id.rl_anchor_lock, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.rl_anchor_lock, View.GONE);
        }

        // The icon path from the item is appended to a fixed host. The image is cropped with 8dp
        // corners, converted to pixels for the current screen density.
        Glide.with(holder.getView(R.id.iv_icon))
                .load("https://api.example" + item.iconURL)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(8))))
                .into((ImageView) holder.getView(R.id.iv_icon));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_package_anchor;
    }

}
