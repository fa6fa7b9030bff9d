/*
 * Binds each content item of the AdFragment feed into a row of the layout from getLayoutId.
 * bindView empties the row, builds a new NativeCPUView for the item, attaches it, reports an
 * impression, and sends row clicks to the listener given to setOnAdRecycleViewItemClickListener,
 * which AdFragment uses to call the item's handleClick.
 */
package com.mivivel.business.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.baidu.mobads.nativecpu.IBasicCPUData;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

import java.util.List;

/**
 * 广告流的数据Adapter
 */
public class AdRecycleViewAdapter extends RecyclerViewAdapter<IBasicCPUData> {
    private List<IBasicCPUData> mData;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * One AQuery is shared by all rows and handed to each NativeCPUView in setItemData.
     */
    private AQuery aq;

    public AdRecycleViewAdapter(Context context) {
        super(context);
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        aq = new AQuery(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_native_listview_item;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }


    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        final IBasicCPUData nrAd = getItem(position);
        View convertView = holder.itemView;
        // Emptying a reused row drops the NativeCPUView from its last bind, so each row holds just
        // one child.
        if (convertView != null) {
            ((ViewGroup) convertView).removeAllViews();
        } else {
            convertView = inflater.inflate(getLayoutId(), null);
        }
        final NativeCPUView viewHolder =
                new NativeCPUView(mContext);
        if (viewHolder.getParent() != null) {
            ((ViewGroup) viewHolder.getParent()).removeView(viewHolder);
        }
        viewHolder.setItemData(nrAd, aq);
        ((ViewGroup) convertView).addView(viewHolder);
        // 上报广告展示
        nrAd.onImpression(convertView);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnAdRecycleViewItemClickListener must have been called before any row is
                // tapped; AdFragment calls it in initAdListView.
                listener.onItemClick(v, position);
            }
        });

    }

    // 刷新UI数据
    public void refreshData(int pageIndex){
        // The start index assumes 10 items per page, from the page number of the tab's AdFragment.
        notifyItemRangeChanged(pageIndex * 10, getItemCount() - 1);
    }
    private OnADRecycleViewItemClickListener listener;
    public interface OnADRecycleViewItemClickListener{
        void onItemClick(View v, int position);
    }

    public void setOnAdRecycleViewItemClickListener(OnADRecycleViewItemClickListener listener ){
        this.listener = listener;
    }
}
