/*
 * Binds MineNewsItem records into rows of item_mine_news: a status title, the message text, and a
 * rounded icon loaded with Glide. The base RecyclerViewAdapter holds the data and the views; this
 * class only supplies the layout id and the binding for one position.
 */
package com.mivivel.business.mine.minenews;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class MineNewsAdapter extends RecyclerViewAdapter<MineNewsItem> {

    private Context context;

    public MineNewsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        final MineNewsItem item = getItem(position);
        // A status of 1 gives the "already open" title; any other value gives the "no open" title,
        // drawn in the reject colour.
        if (item.status == 1) {
            holder.setText(R.id.tv_item_mine_news_title, StringUtils.getString(R.string.status_already_open));
        } else {
            holder.setText(R.id.tv_item_mine_news_title, StringUtils.getString(R.string.status_no_open));
            holder.setTextColor(R.id.tv_item_mine_news_title, context.getResources().getColor(R.color.fontResultReject));
        }
        holder.setText(R.id.tv_item_mine_news_message, item.tips);

        // The corner radius is 40 dp converted to pixels for the screen, so it is 80 px at a
        // density of 2.0; the image is loaded from the item's URL into the row's icon view.
        Glide.with(context).load(item.imgUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40)))).into((ImageView) holder.getView(R.id.iv_item_mine_news_icon));
    }

    @Override
    public int getLayoutId() {
        // Layout id that the base adapter inflates for each row.
        return R.layout.item_mine_news;
    }
}
