/*
 * Builds the rows of the ad feed. Each bind empties the row container, adds a fresh NativeCPUView
 * filled from that row's IBasicCPUData, reports an impression, and sends row clicks to the
 * listener that AdFragment sets. Storing the data and looking up items by position are left to the
 * RecyclerViewAdapter base class.
 */
package com.mivivel.voice.business.home.baiduAd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.baidu.mobads.nativecpu.IBasicCPUData;
import com.mivivel.voice.R;
import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.business.home.NativeCPUView;

import java.util.List;

public class AdRecycleViewAdapter extends RecyclerViewAdapter<IBasicCPUData> {

    private AQuery aq;
    private Context mContext;
    private List<IBasicCPUData> mData;
    private LayoutInflater inflater;
    private OnADRecycleViewItemClickListener listener;

    public AdRecycleViewAdapter(Context context) {
        super(context);
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        aq = new AQuery(mContext);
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
    public void bindView(RecyclerViewHolder holder, int position) {

        // A new NativeCPUView is built on every bind and the container is cleared first, so a
        // recycled row never shows the previous ad's view.
        IBasicCPUData downlaodad = getItem(position);
        View view = holder.itemView;
        if (null != view) {
            ((ViewGroup) view).removeAllViews();

        } else {
            view = inflater.inflate(getLayoutId(), null);
        }
        final NativeCPUView adView = new NativeCPUView(mContext);
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.setItemData(downlaodad, aq);
        ((ViewGroup) view).addView(adView);
        // 记录广告展示
        downlaodad.onImpression(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before any row is clicked. The position used is the one
                // captured when the row was bound.
                listener.onItemClick(v,position);
            }
        });
    }

    public void refreshData() {
        // The range starts at pageIndex*10 and covers getItemCount()-1 rows. For example,
        // pageIndex 2 with 35 items gives a start of 20 and a count of 34.
        notifyItemRangeChanged(AdFragment.pageIndex*10, getItemCount()-1);
    }

    public interface OnADRecycleViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnAdRecycleViewItemClickListener(OnADRecycleViewItemClickListener listener) {
        this.listener = listener;
    }
}
