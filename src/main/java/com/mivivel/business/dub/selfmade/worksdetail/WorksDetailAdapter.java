/*
 * Binds each WorksDetailItem to a row showing its name, view count, cost and an icon loaded with
 * Glide.
 */
package com.mivivel.business.dub.selfmade.worksdetail;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class WorksDetailAdapter extends RecyclerViewAdapter<WorksDetailItem> {

    public WorksDetailAdapter(Context context) {
        super(context);
        // Kept for Glide, which ties each image load to this context.
        this.context = context;
    }

    private Context context;

    @Override
    public int getLayoutId() {
        return R.layout.item_works_detail;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        WorksDetailItem item = getItem(position);
        holder.setText(R.id.tv_item_works_detail_name,item.name);
        // Both counts are kept as strings, so no number formatting happens here.
        holder.setText(R.id.tv_item_works_detail_flow,item.flowNum);
        holder.setText(R.id.tv_item_works_detail_diamond,item.diamondNum);
        // The corner radius of 40 dp is converted to pixels for the device before the loaded image
        // is rounded.
        Glide.with(context).load(item.imgUrl)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40))))
                .into((ImageView) holder.getView(R.id.iv_item_works_detail_icon));
    }
}
