/*
 * Shows one page of a shared item list in an adapter view. Page mIndex covers the items from
 * mIndex*mPagerSize up to the next page's start, and every lookup adds that offset to the local
 * position. getView reuses rows through ViewHolder and passes the absolute index and its item to
 * the click listener.
 */
package com.mivivel.voice.business.applicationinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;

import java.util.List;

public class ApplicationAddedListAdapter extends BaseAdapter {

    public interface OnApplicationAddedListListener {
        void onClickItem(int position, ApplicationListItem bean);
    }

    private Context context;
    private List<ApplicationListItem> listData;
    private int mIndex;
    private int mPagerSize;

    private LayoutInflater inflater;

    private OnApplicationAddedListListener listener;

    public ApplicationAddedListAdapter(Context context, List<ApplicationListItem> list, int index, int pageSize, OnApplicationAddedListListener listener) {
        this.context = context;
        listData = list;
        mIndex = index;
        mPagerSize = pageSize;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // With 23 items and pages of 10, pages 0 and 1 report 10 and page 2 reports 23 - 20 = 3.
        // With exactly 20 items, page 1 falls to the second branch and still gets 20 - 10 = 10.
        return listData.size() > (mIndex + 1) * mPagerSize ? mPagerSize : (listData.size() - mIndex * mPagerSize);
    }

    @Override
    public Object getItem(int position) {
        return listData.get(mIndex * mPagerSize + position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are absolute list indices, so they stay unique across pages.
        return mIndex * mPagerSize + i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_add_application, parent, false);

            holder = new ViewHolder();
            holder.proName = convertView.findViewById(R.id.tv_added_application_name);
            holder.imgUrl = convertView.findViewById(R.id.iv_added_application_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // pos is final so the click listener captures this row's absolute index. The listener is
        // replaced on every bind, so a recycled view reports its new item.
        final int pos = mIndex * mPagerSize + position;
        ApplicationListItem bean = listData.get(pos);
        holder.proName.setText(bean.getName());
        holder.imgUrl.setImageDrawable(bean.getIcon());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The item is looked up again at click time, from the same list the adapter
                    // reads.
                    listener.onClickItem(pos, listData.get(pos));
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        private TextView proName;
        private ImageView imgUrl;
    }
}
