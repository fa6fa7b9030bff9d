/*
 * Shows one page of a paged grid of added apps. Each instance reads the slice of a shared list
 * that starts at mIndex * mPagerSize and holds at most mPagerSize items. Grid positions are turned
 * into absolute list indices before data is read or a click is reported, so the listener always
 * gets the index into the full list.
 */
package com.mivivel.business.applicationinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;

import java.util.List;

public class ApplicationAddedListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ApplicationListItem> listData;
    /**
     * The page number and page size set by the owner; together they fix which slice of listData
     * this instance reads.
     */
    private int mIndex;
    private int mPagerSize;
    private OnApplicationAddedListListener listener;

    public ApplicationAddedListAdapter(Context context, List<ApplicationListItem> listData, int mIndex, int mPagerSize, OnApplicationAddedListListener listener) {
        this.context = context;
        this.listData = listData;
        this.mIndex = mIndex;
        this.mPagerSize = mPagerSize;
        inflater = LayoutInflater.from(context);
        this.listener  = listener;
    }

    @Override
    public int getCount() {
        // The last page holds only the remainder. With 10 items and page size 8, page 0 gives 8
        // because 10 > 8, and page 1 gives 10 - 8 = 2 because 10 <= 16.
        return listData.size() <= (mIndex + 1) * mPagerSize ? (listData.size() - mIndex * mPagerSize) : mPagerSize;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(mIndex * mPagerSize + position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the absolute list index, so ids stay unique across pages.
        return mIndex * mPagerSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_add_application, parent, false);
            holder = new ViewHolder();
            holder.proName = (TextView) convertView.findViewById(R.id.tv_added_application_name);
            holder.imgUrl = (ImageView) convertView
                    .findViewById(R.id.iv_added_application_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The click listener captures pos and is rebuilt on every bind, so a recycled row reports
        // its current item.
        final int pos = mIndex * mPagerSize + position;
        ApplicationListItem bean = listData.get(pos);
        holder.proName.setText(bean.getName());
        holder.imgUrl.setImageDrawable(bean.getIcon());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onClickItem(pos, listData.get(pos));
                }
            }
        });
        return convertView;
    }


    public interface OnApplicationAddedListListener {
        void onClickItem(int position, ApplicationListItem bean);
    }

    class ViewHolder {
        private TextView proName;
        private ImageView imgUrl;
    }
}
