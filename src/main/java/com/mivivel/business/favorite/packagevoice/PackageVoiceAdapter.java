/*
 * Shows favorited voice-package entries as list rows and, once the list is long enough, adds one
 * footer row after the data. getCount reserves the extra slot, getItemViewType marks it as the
 * footer, and getView inflates the footer layout for it while passing every other position to
 * bindView. Row buttons report to the listener given through setListener. A send tap marks only
 * the tapped item as expandable across the shared data list and redraws, and bindView reads that
 * flag to show or hide the send panel. When an icon list is supplied, the expanded panel holds a
 * horizontal strip built by IconFavoriteAdapter.
 */
package com.mivivel.business.favorite.packagevoice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.business.voicepackage.detail.VoicePackDetailItem;

import java.util.ArrayList;
import java.util.List;

public class PackageVoiceAdapter extends SimpleAdapter<VoicePackDetailItem> {


    private onButtonClickListener listener;
    private int mLayoutRes;
    private final int TYPE_DATA = 0;
    private final int TYPE_FOOTER = 1;

    /**
     * With 8 or more items the count becomes size+1, so 8 items give 9 rows and position 8 is the
     * footer. With 7 items the count stays 7 and no footer exists.
     */
    private final int MIN_COUNT_SHOW_FOOTER = 8;

    /**
     * When this is non-null, bindView uses the icon-strip panel rl_sendnew instead of rl_send.
     */
    private List<Icon> iconList;

    public PackageVoiceAdapter(ArrayList<VoicePackDetailItem> data, int layoutRes) {
        super(data, layoutRes);
        this.mLayoutRes = layoutRes;
    }

    /**
     * Rows send through a row of app icons, the same list for every row.
     */
    public PackageVoiceAdapter(ArrayList<VoicePackDetailItem> data, int layoutRes, List<Icon> iconList) {
        this(data, layoutRes);
        this.iconList = iconList;
    }

    @Override
    protected void bindView(final ViewHolder holder, final VoicePackDetailItem item) {
        // Every bound row is forced back to favorited, so a heart toggled off is shown as on again
        // after the next rebind.
        item.isFavorite = true;
        updateFavoriteStatus(holder, item);
        holder.setText(R.id.tv_serial, String.valueOf(item.getSerial()));
        holder.setText(R.id.tv_package_voice_title, item.title);
        holder.setText(R.id.tv_package_voice_duration, getTime(item.playTime));
        if (iconList != null) {
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendnew, item.isExpandable ? View.VISIBLE : View.GONE);
            // Each bind creates a new layout manager and icon adapter. The icon adapter receives
            // whatever listener is set at bind time, so a later setListener reaches the strip only
            // after a rebind.
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(holder.getItemView().getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            IconFavoriteAdapter iconAdapter = new IconFavoriteAdapter(iconList);
            iconAdapter.setListener(listener);
            recyclerView.setAdapter(iconAdapter);
        } else if(item.isExpandable){
            holder.setVisibility(R.id.rl_send, View.VISIBLE);
        }else{
            holder.setVisibility(R.id.rl_send, View.GONE);
        }

        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener)
                    listener.onPlayClick(item, holder);
            }
        });

        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item flag and the icon are flipped before the listener is called, so the row
                // already shows the new state during the callback.
                item.isFavorite = !item.isFavorite;
                updateFavoriteStatus(holder, item);
                if (null != listener){
                    try {
                        listener.onFavoriteClick(item, getPosition(item));
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This expands the tapped row, collapses all others and triggers a redraw before
                // either onSendClick overload runs.
                updateShareIsVisible(item);
                if (null != listener){
                    listener.onSendClick(item);
                    listener.onSendClick();
                }
            }
        });
        holder.setOnClickListener(R.id.iv_send_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share type 1 is sent for the iv_send_qq button and type 0 for iv_send_weixin.
                listener.onShareClick(item, 1);
            }
        });
        holder.setOnClickListener(R.id.iv_send_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(item, 0);
            }
        });
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type == TYPE_DATA) {
            // Data rows get their holder and layout through ViewHolder.bind with the stored layout
            // resource.
            ViewHolder viewHolder = ViewHolder.bind(parent.getContext(), convertView, parent, mLayoutRes, position);
            bindView(viewHolder, getItem(position));
            return viewHolder.getItemView();
        }else{
            FootHolder FootHolder;
            // Because getViewTypeCount returns 2, a recycled view arriving here came from a footer
            // row, so its FootHolder tag can be reused without inflating again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_voice_footer, parent, false);
                FootHolder = new FootHolder(convertView);
                convertView.setTag(FootHolder);
            }else{
                FootHolder = (FootHolder) convertView.getTag();
            }
            return convertView;
        }
    }

    // A footer row follows the data once the list holds at least MIN_COUNT_SHOW_FOOTER items.
    @Override
    public int getItemViewType(int position) {
        // Below the threshold there is no footer slot, so every position is data.
        if(getmData().size() < MIN_COUNT_SHOW_FOOTER)
            return TYPE_DATA;
        if(position == getmData().size())
            return TYPE_FOOTER;
        return TYPE_DATA;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public int getCount() {
        // A null list yields 0 rows, a short list yields its size, and a long list yields size+1
        // for the footer.
        return getmData() == null ? 0 : (getmData().size() < MIN_COUNT_SHOW_FOOTER ? getmData().size() : getmData().size()+1);
    }



    class FootHolder {

        public FootHolder(View convertView) {
            text = (TextView) convertView.findViewById(R.id.tv_footer_show);
        }

        TextView text;

    }


    private void updateFavoriteStatus(ViewHolder holder, VoicePackDetailItem item) {
        if (item.isFavorite)
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite_highlight);
        else
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite);
    }

    /**
     * Seconds are split into minutes and a remainder, and a remainder under 10 selects the short
     * format. For example, 125 gives mm=2 and second=5 with voice_package_play_time_short, and 135
     * gives 2 and 15 with voice_package_play_time. Zero returns a fixed label.
     */
    private String getTime(int second){
        String time = "";
        if (second == 0)
            return "时长 \t:\t 00:00";
        int mm = second / 60;
        second %= 60;
        if (second < 10) {
            time = String.format(StringUtils.getString(R.string.voice_package_play_time_short), mm, second);
        } else {
            time = String.format(StringUtils.getString(R.string.voice_package_play_time), mm, second);
        }
        return time;
    }

    /**
     * The play icon is switched from item.isPlay. Callers can pass the holder they received
     * through onPlayClick.
     */
    public void updatePlayButtonStatus(ViewHolder holder, VoicePackDetailItem item){
        if(item.isPlay){
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        }else{
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }


    /**
     * Items are matched by id, so every entry sharing the tapped id is expanded.
     * notifyDataSetChanged rebinds the rows so bindView applies the new flags.
     */
    public void updateShareIsVisible(VoicePackDetailItem updateItem){
        ArrayList<VoicePackDetailItem> mineVoiceItems = getmData();
        for (int i = 0; i < mineVoiceItems.size(); i++) {
            VoicePackDetailItem item = mineVoiceItems.get(i);
            if(updateItem.id == item.id){
                item.isExpandable = true;
            }else{
                item.isExpandable = false;
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(onButtonClickListener listener){
        this.listener = listener;
    }

    /**
     * The two onSendClick overloads are both called, one after the other, on each send tap.
     */
    public interface onButtonClickListener{
        void onPlayClick(VoicePackDetailItem item, ViewHolder holder);
        void onFavoriteClick(VoicePackDetailItem item, int position) throws CloneNotSupportedException;
        void onSendClick();
        void onSendClick(VoicePackDetailItem item);
        void onShareClick(VoicePackDetailItem item,int type);
        void onShareClick(String packageName);
        void deleteAPP(int position);
    }
}
