/*
 * Binds self-made items to grid cells that show a title, a voice count and a rounded picture
 * loaded from the item's picPath Uri.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.utils.DeviceUtils;
import com.mivivel.widget.RoundCornersTransform;

import java.io.ByteArrayOutputStream;

public class SelfMadeAnchorAdapter extends RecyclerViewAdapter<SelfMadeItem> {
    private RoundCornersTransform transform;
    private Context context;

    public SelfMadeAnchorAdapter(Context context) {
        super(context);
        // One 3dp rounded-corner transform with all four corners enabled is built once and shared
        // by every bound cell.
        transform = new RoundCornersTransform(context, SizeUtils.dp2px(3));
        transform.setNeedCorner(true, true, true, true);
        this.context = context;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        SelfMadeItem item = getItem(position);
        holder.setText(R.id.tv_item_self_made_vp_name, item.title);
        // A null voiceItems list is shown as a count of 0.
        holder.setText(R.id.tv_item_self_made_vp_voice_count, String.format(StringUtils.getString(R.string.format_self_made_vp_count), item.voiceItems == null ? 0 : item.voiceItems.size()));
        if (item.picPath != null) {
            Uri uri = Uri.parse(item.picPath);
            // The picture is decoded from the Uri and re-encoded to PNG bytes, which are handed to
            // Glide so the shared transform can round it. PNG is lossless, so the quality value of
            // 100 does not change the output.
            Bitmap bitmap = DeviceUtils.getAlbumPic(context, uri);
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] datas = baos.toByteArray();
                Glide.with(context).load(datas)
                        .transform(transform)
                        .into((ImageView) holder.getView(R.id.iv_item_self_made_vp_pic));
            } else {
                // When no bitmap can be decoded, or there is no picPath, no picture is loaded and
                // the status icon is made visible instead.
                holder.setVisibility(R.id.iv_item_self_made_vp_status,View.VISIBLE);
            }
        } else {
            holder.setVisibility(R.id.iv_item_self_made_vp_status,View.VISIBLE);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_self_made_vp_anchor;
    }
}
