/*
 * Binds each recorded voice item into a list row showing its file name, its duration, a horizontal
 * icon list and play, delete, upload and send buttons. All button clicks go to the one listener
 * given to setListener. Each item's showShare flag decides whether the row's share area is
 * visible. Pressing send toggles that flag through updateShareIsVisible and then redraws the whole
 * list. Callers use updatePlayButtonStatus to swap the play icon according to the item's play
 * flag.
 */
package com.mivivel.business.mine.minevoice;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的语音 Adapter
 */
public class MineVoiceAdapter extends SimpleAdapter<MineVoiceItem> {

    /**
     * Holds the nested icon list of the row bound most recently; each bind overwrites it.
     */
    private RecyclerView recyclerView;

    private onButtonClickListener listener;

    /**
     * The icon adapter created by the most recent bind; each row gets its own new instance.
     */
    private IconAdapter adapternew;

    /**
     * One icon list given at construction and handed to the icon adapter of every row.
     */
    private List<Icon> iconlist = null;

    public MineVoiceAdapter(ArrayList<MineVoiceItem> data, int layoutRes, List<Icon> list) {
        super(data, layoutRes);
        iconlist = list;
    }

    @Override
    protected void bindView(final ViewHolder holder, final MineVoiceItem item) {
        // Captured at bind time and later passed to onDeleteClick, so it is the item's position
        // when the row was last bound.
        final int position = getPosition(item);
        // Every bind clears the play flag, so any full refresh, such as the one the send button
        // triggers, marks the item as not playing.
        item.setPlay(false);
        holder.setText(R.id.tv_mine_voice_filename, item.getFileName());
        holder.setText(R.id.tv_mine_voice_duration, item.getDuration());

        recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each bind builds a new icon adapter, and all of them read the same shared icon list.
        adapternew = new IconAdapter(iconlist);
        // The row listener is cast to the icon adapter's listener type, so an object passed to
        // setListener has to implement both interfaces.
        adapternew.setListener((IconAdapter.onButtonClickListener) listener);
        recyclerView.setAdapter(adapternew);



        // rl_send is hidden in both branches; only rl_sendnew follows the item's showShare flag.
        if (item.isShowShare()) {
            holder.setVisibility(R.id.rl_send, View.GONE);

            holder.setVisibility(R.id.rl_sendnew, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendnew, View.GONE);
        }

        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onPlayClick(holder, item);
                }
            }
        });
        holder.setOnClickListener(R.id.ib_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Passes the position captured when the row was bound.
                listener.onDeleteClick(item, position);
            }
        });
        holder.setOnClickListener(R.id.ib_upload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onUploadClick(item);
                }
            }
        });
        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onSendClick(item);
                }
                // Send toggles sharing: if this item already shows it, only its flag is cleared;
                // otherwise updateShareIsVisible turns it on here and off elsewhere.
                if (item.isShowShare()) {
                    item.setShowShare(false);
                    notifyDataSetChanged();
                } else {
                    updateShareIsVisible(item);
                }
            }
        });



    }

    /**
     * Matches items by file name rather than by identity, then redraws all rows. For example, with
     * items named a, b and c, passing b leaves only b showing share. Every item with the same name
     * as updateItem would get the flag.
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
     * Shows the stop image while the item is flagged as playing and the play image otherwise. The
     * holder should be the one received in onPlayClick.
     */
    public void updatePlayButtonStatus(ViewHolder holder, MineVoiceItem item) {
        if (item.isPlay()) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    public interface onButtonClickListener {//播放点击,删除点击,上传点击,发送点击
        void onPlayClick(ViewHolder holder, MineVoiceItem item);

        void onDeleteClick(MineVoiceItem item, int position);

        void onUploadClick(MineVoiceItem item);

        void onSendClick(MineVoiceItem item);

        void onSendClick();

        void onSendFile(String path);

        void onSendOther(MineVoiceItem item);

        void deleteAPP(int p);
    }

    public void setListener(onButtonClickListener listener) {
        this.listener = listener;
    }

}
