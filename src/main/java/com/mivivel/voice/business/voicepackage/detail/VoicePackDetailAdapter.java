/*
 * Binds each VoicePackDetailItem to a row showing its serial label, title, favorite and play icons
 * and duration, and forwards play, favorite, send and two share taps to the activity's
 * onDetailButtonClickListener. At most one row's send panel is open, chosen by the serial kept in
 * showSendSerial. updateExpandableStatus toggles that serial and redraws the whole list. The
 * favorite button flips the item's flag and icon before the listener is told, so the listener sees
 * the new state.
 */
package com.mivivel.voice.business.voicepackage.detail;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;

/**
 * Description: 声音详情列表展示页适配器
 */

public class VoicePackDetailAdapter extends RecyclerViewAdapter<VoicePackDetailItem> {
    private onDetailButtonClickListener listener;
    /**
     * Serial of the row whose send panel is open, with -1 meaning none; since it matches by
     * serial, items that share a serial would open together.
     */
    private int showSendSerial = -1;

    public VoicePackDetailAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_package_voice;
    }

    @Override
    public void bindView(final RecyclerViewHolder holder, int position) {
        // 获取实体类实例
        final VoicePackDetailItem detailItem = getItem(position);
        // The play state is the item's own, kept by the activity's player callbacks, so a
        // redrawn or rebound row still shows stop while its voice plays.

        holder.setText(R.id.tv_serial, String.format(StringUtils.getString(R.string.voice_package_serial), detailItem.serial));
        holder.setText(R.id.tv_package_voice_title, detailItem.title);
        updateFavoriteStatus(holder, detailItem);
        updatePlayButtonStatus(holder, detailItem);
        holder.setText(R.id.tv_package_voice_duration, getTime(detailItem.playTime));
        // 播放钮点击事件
        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(holder, detailItem);
                }
            }
        });

        // 收藏按钮点击事件
        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // The flag is flipped before the listener call; onFavoriteClick relies on seeing
                // the new value.
                detailItem.isFavorite = !detailItem.isFavorite;
                updateFavoriteStatus(holder, detailItem);
                if (listener != null) {
                    // position is the index at bind time, not looked up again at click time.
                    listener.onFavoriteClick(detailItem, position);
                }
            }
        });

        // 主动发送钮点击事件
        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendClick();
                }
                // Runs after the listener, toggling this item's send panel.
                updateExpandableStatus(detailItem);
            }
        });

        RelativeLayout rlSend = (RelativeLayout) holder.getView(R.id.rl_send);
        // The qq icon passes type 1 and the weixin icon passes type 0 to onShareClick.
        rlSend.findViewById(R.id.iv_send_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(detailItem, 1);
                }
            }
        });

        rlSend.findViewById(R.id.iv_send_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(detailItem, 0);
                }
            }
        });

        // Visibility is set on every bind in both directions, because a recycled row could
        // otherwise keep a panel opened for another item.
        if (detailItem.getSerial() == showSendSerial) {
            rlSend.setVisibility(View.VISIBLE);
        } else {
            rlSend.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the duration by 60 into minutes and remainder. For example, 125 gives 2 and 5, and
     * since 5 is under 10 the short format string is used, while 130 gives 2 and 10 and uses the
     * normal one. Zero returns a fixed text.
     */
    private String getTime(int duration) {
        int Min = 0;
        int Sec = 0;
        if (duration == 0) {
            return "时长 \t:\t 00:00";
        }
        Min = duration / 60;
        Sec = duration % 60;
        if(Sec < 10) {
            return String.format(StringUtils.getString(R.string.voice_package_play_time_short), Min, Sec);
        }
        return String.format(StringUtils.getString(R.string.voice_package_play_time), Min, Sec);
    }

    /**
     * Linear search by serial. Tapping the open row closes it (-1), tapping another row opens that
     * one instead, and an item not in the list closes any panel. Every call redraws all rows.
     */
    public void updateExpandableStatus(VoicePackDetailItem mItem) {
        boolean isExist = false;
        for (int i = 0; i < getDataList().size(); i++) {
            if (mItem.getSerial() == getDataList().get(i).getSerial()) {
                isExist = true;
                if (showSendSerial == getDataList().get(i).serial) {
                    showSendSerial = -1;
                } else {
                    showSendSerial = getDataList().get(i).serial;
                }
                break;
            }
        }
        if (!isExist) {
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
     * Public because the activity calls it from the player callbacks to redraw one row without a
     * full rebind.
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

    public interface onDetailButtonClickListener {
        /***
         * @param holder 用于确定当前播放的按钮
         * @param item 声音实例item
         */
        void onPlayClick(RecyclerViewHolder holder, VoicePackDetailItem item);

        /***
         * @param item
         * @param position
         */
        void onFavoriteClick(VoicePackDetailItem item, int position);

        /***
         * 发送到微信/qq
         * @param item
         * @param type 微信为0 qq为1
         */
        void onShareClick(VoicePackDetailItem item, int type);

        void onSendClick();
    }

}
