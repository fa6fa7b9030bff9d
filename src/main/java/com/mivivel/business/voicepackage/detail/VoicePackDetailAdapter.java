/*
 * Binds each voice-pack entry row (serial, title, favorite icon, play or stop icon and formatted
 * duration) and passes button taps to the one listener given through setListener. At most one row
 * shows its send panel at a time. showSendSerial holds that row's serial, updateExpandableStatus
 * toggles it and rebinds every row, and bindView shows or hides each panel by comparing against
 * it. Favorite taps flip the item's own flag and redraw the icon before the listener hears of it,
 * while play, send and share taps mostly delegate.
 */
package com.mivivel.business.voicepackage.detail;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class VoicePackDetailAdapter extends RecyclerViewAdapter<VoicePackDetailItem> {

    /**
     * Serial of the row whose send panel is open; -1 means no row is expanded.
     */
    private int showSendSerial = -1;
    private onDetailButtonClickListener listener;

    public VoicePackDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(final RecyclerViewHolder holder, int position) {
        final VoicePackDetailItem item = getItem(position);
        // The play flag is the item's own, so a row scrolled back into view still shows stop
        // while its voice plays.

        holder.setText(R.id.tv_serial, String.format(StringUtils.getString(R.string.voice_package_serial)
                , item.serial));
        holder.setText(R.id.tv_package_voice_title, item.title);
        updateFavoriteStatus(holder, item);
        updatePlayButtonStatus(holder, item);
        holder.setText(R.id.tv_package_voice_duration, getTime(item.playTime));
        // The adapter does not touch item.isPlay here. The listener gets the holder so it can
        // drive playback and then refresh the icon through updatePlayButtonStatus.
        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                if(listener != null){
                    listener.onPlayClick(holder, item);
                }
            }
        });
        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                //item.isFavorite表示收藏状态。
                item.isFavorite = !item.isFavorite;
                // Redraws only this holder, so the icon changes at once without a full rebind; the
                // listener then sees the already flipped flag and the bound position.
                updateFavoriteStatus(holder, item);

                if (listener != null) {
                    listener.onFavoriteClick(item, position);
                }
            }
        });
        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                if(listener != null){
                    listener.onSendClick();
                }
                // The listener is told first, then the panel toggles: tapping send on the open row
                // closes it, and tapping another row moves the panel there.
                updateExpandableStatus(item);
            }
        });
        RelativeLayout rlSend = (RelativeLayout) holder.getView(R.id.rl_send);
        // The share type passed on is 1 for the iv_send_qq view and 0 for iv_send_weixin.
        rlSend.findViewById(R.id.iv_send_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                if(listener != null){
                    listener.onShareClick(item, 1);
                }
            }
        });
        rlSend.findViewById(R.id.iv_send_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                if(listener != null){
                    listener.onShareClick(item, 0);
                }
            }
        });

        // Both branches are needed because holders are recycled; a panel left visible would
        // otherwise reappear on a different row.
        if(item.getSerial() == showSendSerial){
            rlSend.setVisibility(View.VISIBLE);
        }
        else{
            rlSend.setVisibility(View.GONE);
        }
    }

    /**
     * Treats time as a count of seconds. Zero returns a fixed label without reading any resource.
     * Otherwise 125 gives minute 2 and second 5, which uses the voice_package_play_time_short
     * format, and 75 gives 1 and 15, which uses voice_package_play_time.
     */
    private String getTime(int time){
        if(time == 0){
            return "时长 \t:\t 00:00";
        }

        int minute = time / 60;
        int second = time % 60;

        if(second < 10){
            return String.format(StringUtils.getString(R.string.voice_package_play_time_short), minute
                    , second);
        }
        return String.format(StringUtils.getString(R.string.voice_package_play_time), minute, second);
    }

    /**
     * Finds the first item with the same serial by linear search. If showSendSerial is 3, tapping
     * row 3 sets it to -1 and tapping row 5 sets it to 5. When no item has that serial, the panel
     * is closed. The full rebind hides the previous row's panel.
     */
    public void updateExpandableStatus(VoicePackDetailItem item) {
        boolean hasTarget = false;

        for (int i = 0; i < getDataList().size(); i++) {
            VoicePackDetailItem detailItem = getDataList().get(i);
            if (item.getSerial() != detailItem.getSerial())
                continue;

            if (showSendSerial == detailItem.serial) {
                showSendSerial = -1;
            } else {
                showSendSerial = detailItem.serial;
            }
            hasTarget = true;
            break;
        }

        if (!hasTarget) {
            showSendSerial = -1;
        }
        notifyDataSetChanged();
    }

    private void updateFavoriteStatus(RecyclerViewHolder holder, VoicePackDetailItem item) {
        if (item.isFavorite) {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite_highlight);
        } else {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite);
        }
    }

    /**
     * Public so the listener can refresh the play icon on the holder it received in onPlayClick.
     */
    public void updatePlayButtonStatus(RecyclerViewHolder holder, VoicePackDetailItem item) {
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    public void setListener(onDetailButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for taps on a row; every call site checks for a null listener, so an adapter
     * without one just ignores these taps.
     */
    public interface onDetailButtonClickListener{
        void onShareClick(VoicePackDetailItem item, int type);
        void onSendClick();
        void onFavoriteClick(VoicePackDetailItem item, int position);
        void onPlayClick(RecyclerViewHolder holder, VoicePackDetailItem item);
    }

    //region 重写父类
    @Override
    public int getLayoutId() {
        // Layout inflated for every row; it must contain every view id that bindView looks up.
        return R.layout.item_package_voice;
    }
    //endregion
}
