/*
 * Binds each uploaded package row: the title, the voice count through a format string, and a
 * rounded-corner picture loaded with Glide. A status icon and a dimming mask are then chosen from
 * the item's status.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.widget.RoundCornersTransform;

public class UploadedAnchorAdapter extends RecyclerViewAdapter<SelfMadeItem> {

    private Context context;
    private RoundCornersTransform transform;

    public UploadedAnchorAdapter(Context context) {
        super(context);
        // All four corners are rounded with a 3 dp radius converted to pixels.
        transform = new RoundCornersTransform(context, SizeUtils.dp2px(3));
        transform.setNeedCorner(true, true, true, true);
        this.context = context;
    }

    /**
     * Status 0 shows the verifying icon with the mask, 2 shows the rejected icon with the mask,
     * and any other value hides both. The status branch runs after the picture branch, so for a
     * null picPath with status 1 the icon made visible at the picture step is hidden again.
     */
    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        SelfMadeItem item = getItem(position);
        holder.setText(R.id.tv_item_self_made_vp_name, item.title);
        holder.setText(R.id.tv_item_self_made_vp_voice_count, String.format(StringUtils.getString(R.string.format_self_made_vp_count), item.packageCount));

        if (item.picPath != null) {
            Glide.with(holder.getView(R.id.iv_item_self_made_vp_pic)).load(item.picPath).transform(transform).into(((ImageView) holder.getView(R.id.iv_item_self_made_vp_pic)));
        } else {
            // Clearing the pending load keeps a recycled row from showing an earlier item's
            // picture.
            Glide.with(holder.getView(R.id.iv_item_self_made_vp_pic)).clear(holder.getView(R.id.iv_item_self_made_vp_pic));
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
        }

        if (item.status == 0) {
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
            holder.setVisibility(R.id.iv_item_self_made_mask, View.VISIBLE);
            holder.setImageResource(R.id.iv_item_self_made_vp_status, R.drawable.ic_self_made_status_verifying);

        } else if (item.status == 2) {
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
            holder.setVisibility(R.id.iv_item_self_made_mask, View.VISIBLE);
            holder.setImageResource(R.id.iv_item_self_made_vp_status, R.drawable.ic_self_made_status_rejected);

        } else {
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.GONE);
            holder.setVisibility(R.id.iv_item_self_made_mask, View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_self_made_vp_anchor;
    }
}
