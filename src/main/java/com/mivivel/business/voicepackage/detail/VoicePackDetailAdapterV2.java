/*
 * Shows the voice list of a pack and plays entries itself through one shared AudioPlayer,
 * downloading a voice file first when it is not stored locally. nowPlayPosition records the last
 * tapped row. The player callbacks registered in the constructor use it to set that item's isPlay
 * flag and rebind, which redraws the play or stop icon. showSendSerial tracks the single row whose
 * send panel is open, as in updateExpandableStatus. Every row also hosts a horizontal icon list
 * over the shared iconlist, whose adapter receives this adapter's listener.
 */
package com.mivivel.business.voicepackage.detail;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.business.voicepackage.VoicePackageDownloadTask;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoicePackDetailAdapterV2 extends RecyclerView.Adapter {

    /**
     * Owned by the adapter. setDataList copies the incoming elements into it instead of keeping
     * the caller's list object.
     */
    protected List<VoicePackDetailItem> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    //region 变量声明
    private int showSendSerial = -1;
    private onDetailButtonClickListener listener;
    private AudioPlayer audioPlayer;
    /**
     * Index of the row whose play button was tapped last, or -1. onStart and onCompleted set or
     * clear isPlay on the item at this index.
     */
    private int nowPlayPosition = -1;
    private List<Icon> iconlist = null;
    /**
     * Replaced on every bind, so it only refers to the icon adapter of the most recently bound
     * row.
     */
    private IconVoicePackageAdapter adapternew;
    //endregion

    public VoicePackDetailAdapterV2(Context context, List<Icon> iconlist) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconlist = iconlist;
        // Creates the player and registers its callbacks up front, so onStart and onCompleted are
        // in place before the first play.
        setPlayerListener();
    }

    public void setDataList(List<VoicePackDetailItem> dataList) {
        VoicePackDetailItem play = null;
        // The playing item is read from the incoming list at the old position; when the new list
        // is too short for that position, no row is treated as playing.
        if (nowPlayPosition >= dataList.size()) {
            nowPlayPosition = -1;
        }
        if (nowPlayPosition != -1) {
            play = dataList.get(nowPlayPosition);
        }
        this.dataList.clear();
        this.dataList.addAll(dataList);
        // Clears isPlay on every new item and closes any send panel. The player itself keeps
        // running, and its later onCompleted clears the flag on whatever item then sits at
        // nowPlayPosition.
        initPlayState();
        if (nowPlayPosition != -1) {
            getDataList().remove(nowPlayPosition);
            getDataList().add(nowPlayPosition, play);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list leaves nothing to reset, but showSendSerial is still cleared.
     */
    private void initPlayState() {
        showSendSerial = -1;
        if (this.dataList != null && !this.dataList.isEmpty()) {
            Iterator<VoicePackDetailItem> iterator = this.dataList.iterator();

            while (iterator.hasNext()) {
                VoicePackDetailItem item = iterator.next();
                item.isPlay = false;
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList does.
     */
    public VoicePackDetailItem getItem(int position) {
        return this.dataList.get(position);
    }

    public List<VoicePackDetailItem> getDataList() {
        return dataList;
    }


    /**
     * Each bind builds a fresh horizontal LinearLayoutManager and a fresh IconVoicePackageAdapter
     * over the same iconlist, so every row shows the same icon set. The layout manager uses the
     * application's base context rather than the adapter's context.
     */
    public void bindView(final RecyclerViewHolder holder, final int position) {
        final VoicePackDetailItem item = getItem(position);

        holder.setText(R.id.tv_serial, String.format(StringUtils.getString(R.string.voice_package_serial)
                , item.serial));
        holder.setText(R.id.tv_package_voice_title, item.title);
        updateFavoriteStatus(holder, item);
        updatePlayButtonStatus(holder, item);
        holder.setText(R.id.tv_package_voice_duration, getTime(item.playTime));
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutmanager);
        adapternew = new IconVoicePackageAdapter(iconlist);
        adapternew.setListener(listener);
        recyclerView.setAdapter(adapternew);
        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Only one row keeps its stop icon. If row 1 is playing and row 4 is tapped, row
                // 1's flag is cleared, nowPlayPosition becomes 4 and onPlay(4) runs. Tapping the
                // playing row itself keeps its flag, so onPlay sees isPlay and stops.
                if (nowPlayPosition != -1 && nowPlayPosition != position && getItem(nowPlayPosition).isPlay) {
                    getItem(nowPlayPosition).isPlay = false;
                }

                nowPlayPosition = position;
                onPlay(position);
            }
        });
        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                //item.isFavorite表示收藏状态。
                item.isFavorite = !item.isFavorite;
                updateFavoriteStatus(holder, item);

                if (listener != null) {
                    listener.onFavoriteClick(item, position);
                }
            }
        });
        // The listener receives the item, then the send panel toggles through
        // updateExpandableStatus.
        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                if (listener != null) {
                    listener.onSendClick(item);
                }
                updateExpandableStatus(item);
            }
        });
        RelativeLayout rlSend = (RelativeLayout) holder.getView(R.id.rl_sendvoicePackage);

        // Visibility is set in both branches because holders are reused across rows.
        if (item.getSerial() == showSendSerial) {
            rlSend.setVisibility(View.VISIBLE);
        } else {
            rlSend.setVisibility(View.GONE);
        }
    }


    /**
     * An item without a url is ignored silently. A playing item is stopped. Otherwise the file
     * path is derived from the item id: a file already on disk plays at once, and a missing file
     * first shows loading and is downloaded in the background. The loading indicator is hidden by
     * the player's onStart callback, or by onFailed if the download fails.
     */
    private void onPlay(int position) {
        AnalysisReportUtil.postEvent("2008007", "点击语音包详情语音播放次数");
        VoicePackDetailItem item = this.dataList.get(position);
        String url = item.url;

        if (url == null) {
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }

        if (item.isPlay) {
            audioPlayer.stop();
            return;
        }

        String path = AudioFileManager.getDownloadFilePath(item.id);
        if (FileUtil.isFileExistence(path)) {
            Log.i("TAG", "current voice package is exist");
            audioPlayer.play(path);
        } else {
            if (listener != null) {
                listener.toShowLoading(true);
            }

            VoicePackageDownloadTask task = new VoicePackageDownloadTask(url, path);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // When the player's getMediaPlayerId is zero or less, it is stopped and all
                    // rows are rebound before the downloaded file s is played.
                    if (audioPlayer.getMediaPlayerId() <= 0) {
                        audioPlayer.stop();
                        notifyDataSetChanged();
                    }

                    audioPlayer.play(s);
                }

                @Override
                public void onFailed(Exception e) {
                    if (listener != null) {
                        listener.toShowLoading(false);
                    }
                    ToastUtil.show(R.string.toast_download_error);
                    audioPlayer.stop();
                    notifyDataSetChanged();
                }
            });
            // The download runs on the executor from ThreadPoolFactory.getSingleThread, so onPlay
            // returns before the file arrives.
            ThreadPoolFactory.getSingleThread().execute(task);
        }
    }

    /**
     * Both this method and releasePlayer do nothing when no player has been created.
     */
    public void stopPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    public void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * onStart marks the item at nowPlayPosition as playing, rebinds all rows and hides loading.
     * onCompleted clears that flag whether or not the end was natural. Both do nothing while
     * nowPlayPosition is -1.
     */
    private void setPlayerListener() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }

        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                if (nowPlayPosition != -1) {
                    getItem(nowPlayPosition).isPlay = true;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.toShowLoading(false);
                    }
                }
            }

            @Override
            public void onCompleted(boolean isNaturalEnd) {
                if (nowPlayPosition != -1) {
                    getItem(nowPlayPosition).isPlay = false;
                    notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Input is seconds. Zero goes through the short format with 0 and 0, so every duration comes
     * from resources. 9 gives 0 and 9 in the short format, and 130 gives 2 and 10 in
     * voice_package_play_time.
     */
    private String getTime(int time) {
        if (time == 0) {
            return String.format(StringUtils.getString(R.string.voice_package_play_time_short)
                    , 0, 0);
        }

        int minute = time / 60;
        int second = time % 60;

        if (second < 10) {
            return String.format(StringUtils.getString(R.string.voice_package_play_time_short), minute
                    , second);
        }
        return String.format(StringUtils.getString(R.string.voice_package_play_time), minute, second);
    }

    /**
     * Matches by serial, not by position. Tapping the open row closes its panel, another row moves
     * the panel, and an unknown serial closes it; the full rebind then redraws every panel.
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

    public void updatePlayButtonStatus(RecyclerViewHolder holder, VoicePackDetailItem item) {
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    //region 监听器对象
    public interface onDetailButtonClickListener {
        /**
         * Within this adapter only onFavoriteClick, onSendClick(item) and toShowLoading are called
         * directly. The same listener object is also handed to each row's IconVoicePackageAdapter.
         */
        void onShareClick(String url);

        void onShareClick(VoicePackDetailItem item, int type);

        void onSendClick();

        void onSendClick(VoicePackDetailItem item);

        void onFavoriteClick(VoicePackDetailItem item, int position);

        void toShowLoading(boolean isShow);

        void deleteAPP(int type);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // When a row scrolls into view, its play icon is reset from the live player state if
        // nowPlayPosition equals its adapter position minus one. For example, nowPlayPosition 3
        // matches the holder at adapter position 4. audioPlayer is non-null here because the
        // constructor creates it.
        if (nowPlayPosition == holder.getAdapterPosition() - 1 && nowPlayPosition != -1) {
            RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
            try {
                if (audioPlayer.isPlaying()) {
                    viewHolder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
                } else {
                    viewHolder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
                }
            } catch (IllegalStateException e) {
                // audioPlayer 会抛出非法状态异常
            }
        }
    }

    public void setListener(onDetailButtonClickListener listener) {
        this.listener = listener;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params, and RecyclerView
        // attaches the view itself.
        View v = inflater.inflate(getLayoutId(), parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(v);
        return holder;
    }

    // 设置值
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindView((RecyclerViewHolder) holder, position);
    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        // Row count follows dataList directly, so the list must not change without a notify call.
        return dataList.size();
    }

    //region 重写父类
    public int getLayoutId() {
        return R.layout.item_package_voice;
    }
    //endregion
}
