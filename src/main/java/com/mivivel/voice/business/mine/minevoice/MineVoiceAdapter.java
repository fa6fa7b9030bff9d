/*
 * Binds each recording row and turns its button taps into onButtonClickListener calls, leaving
 * playing, deleting and sending to the listener. The adapter also owns the share-panel state: the
 * send button closes an open panel, or opens this row's panel through updateShareIsVisible, which
 * closes the panels of rows with other file names. updatePlayButtonStatus swaps the play icon on a
 * single holder, and the activity calls it from player callbacks.
 */
package com.mivivel.voice.business.mine.minevoice;

import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;

import java.util.ArrayList;

public class MineVoiceAdapter extends SimpleAdapter<MineVoiceItem> {

    private onButtonClickListener listener;

    public MineVoiceAdapter(ArrayList<MineVoiceItem> mData, int mLayoutRes) {
        super(mData, mLayoutRes);
    }

    @Override
    protected void bindView(final ViewHolder holder, final MineVoiceItem item) {
        // The position found at bind time is the one onDeleteClick receives.
        final int position = getPosition(item);
        // Every rebind clears the item's play flag, including rebinds caused by share toggles or
        // deletions.
        item.setPlay(false);
        holder.setText(R.id.tv_mine_voice_filename, item.getFileName());
        holder.setText(R.id.tv_mine_voice_duration, item.getDuration());

        if (item.isShowShare()) {
            holder.setVisibility(R.id.rl_send, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.rl_send, View.GONE);
        }

        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(holder, item);
                }
            }
        });

        holder.setOnClickListener(R.id.ib_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(item, position);
            }
        });

        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendClick();
                }
                // Tapping send on a row whose panel is open closes that panel. Otherwise this
                // row's panel opens and all the others close.
                if (item.isShowShare()) {
                    item.setShowShare(false);
                    notifyDataSetChanged();
                } else {
                    updateShareIsVisible(item);
                }
            }
        });

        holder.setOnClickListener(R.id.iv_send_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSendQQ(item);
            }
        });

        holder.setOnClickListener(R.id.iv_send_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSendWeixin(item);
            }
        });
    }

    /**
     * Matches rows by file name. With rows a, b and c and updateItem b, only b gets showShare
     * true. Every row is rewritten before a single redraw.
     */
    public void updateShareIsVisible(MineVoiceItem updateItem) {
        ArrayList<MineVoiceItem> mineVoiceItems = getmData();
        for (int i = 0; i < mineVoiceItems.size(); i++) {
            MineVoiceItem item = mineVoiceItems.get(i);
            if (updateItem.getFileName().equals(item.getFileName())) {
                item.setShowShare(true);
            } else {
                item.setShowShare(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the icon on the given holder changes, with no full redraw, so other rows keep their
     * images until the caller updates them.
     */
    public void updatePlayButtonStatus(ViewHolder holder, MineVoiceItem item) {
        if (item.isPlay()) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    /**
     * Callbacks for the row buttons; MineVoiceActivity implements them.
     */
    public static abstract interface onButtonClickListener {
        void onPlayClick(ViewHolder holder, MineVoiceItem item);

        void onDeleteClick(MineVoiceItem item, int position);

        void onSendClick();

        void onSendQQ(MineVoiceItem item);

        void onSendWeixin(MineVoiceItem item);
    }

    /**
     * Set this before any row is tapped. The delete, first-target and second-target handlers call
     * the listener directly.
     */
    public void setListener(onButtonClickListener listener) {
        this.listener = listener;
    }
}
