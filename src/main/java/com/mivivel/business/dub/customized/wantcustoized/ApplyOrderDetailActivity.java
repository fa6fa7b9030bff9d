/*
 * Shows one applied order's voice clips, lets the user play each clip and, when the order's status
 * is 1, saves every clip locally and records the order in favorites. The order arrives as JSON in
 * the "item" extra. Its status sets isDownload, which decides whether a clip plays alone through
 * AudioPlayer or together with a quiet background sound from a SoundPool. Clips that are missing
 * locally are fetched by VoicePackageDownloadTask on a single-thread executor, and each result
 * passes through downloadOperator, which may stop playback and close the loading dialog.
 * initAddItem finishes a download-all run once every adapter item has a local path in
 * downloadItems.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.customized.CustomizedPresenter;
import com.mivivel.business.favorite.FavoriteManager;
import com.mivivel.business.voicepackage.VoicePackageDownloadTask;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.dialog.ConvertLoadingDialog;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.utils.ExternalStorageTool;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.TextViewUtil;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ApplyOrderDetailActivity extends BaseActivity {

    /**
     * True only when the order status is 1. It selects plain playback over background playback and
     * changes when downloadOperator closes the dialog.
     */
    private boolean isDownload = false;
    /**
     * Set when a single clip is fetched for playback, so that downloadOperator closes the dialog
     * even in download mode. It is cleared after that dismissal.
     */
    private boolean isOnce = false;
    private RecyclerView rvAccept;
    private ImageView ivPic;
    private TextView tvName;
    private TextView tvDownload;

    private ApplyOrderDetailAdapter adapter;
    private ApplyOrderItem applyOrderItem;
    private CustomizedPresenter presenter;
    /**
     * Rebuilt on each download-button click; holds items whose sourceUrl now points at a local
     * file.
     */
    private List<MadeVoiceItem> downloadItems;

    private AudioPlayer player;
    private SoundPool soundPool;
    /**
     * soundPoolID is the most recently loaded sample; soundPoolStreamID is the playing stream,
     * where 0 means none.
     */
    private int soundPoolID;
    private int soundPoolStreamID;

    private ConvertLoadingDialog tipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_datail);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.want_customized);
        setTopBackground(R.color.colorBlack);
        tvName = findViewById(R.id.tv_want_accept_vp_name);
        ivPic = findViewById(R.id.iv_want_accept_vp_pic);
        rvAccept = findViewById(R.id.rv_want_accept);
        tvDownload = findViewById(R.id.tv_download);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The list screen writes the order under this key with GsonUtils.toJson.
            applyOrderItem = GsonUtils.fromJson(bundle.getString("item"), ApplyOrderItem.class);
            // Any status other than 1 hides the download button and shows the try-listen tip. Only
            // this branch creates the SoundPool that playWithBackground relies on.
            if (applyOrderItem.status == 1) {
                isDownload = true;
                tvDownload.setOnClickListener(downloadListener);
            } else {
                isDownload = false;
                tvDownload.setVisibility(View.INVISIBLE);
                TextView tips = findViewById(R.id.tv_download_tips);
                tips.setVisibility(View.GONE);
                TextView listenTips = findViewById(R.id.tv_try_listen_tips);
                listenTips.setVisibility(View.VISIBLE);
                if (soundPool == null) {
                    soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
                    // Playback starts when a load finishes, not when it is requested. The listener
                    // plays the latest soundPoolID at volume 0.1 on both channels, priority 1,
                    // loop count 20 and normal rate.
                    soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) ->
                            soundPoolStreamID = soundPool.play(soundPoolID, 0.1f, 0.1f,
                                    1, 20, 1));
                }
            }
        }

        player = new AudioPlayer();
        player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted(boolean isCompleted) {
                // When the voice clip ends, the background stream stops with it.
                soundPoolStop();
            }
        });

        presenter = new CustomizedPresenter();
        tvName.setText(applyOrderItem.orderVpName);
        Glide.with(this).load(applyOrderItem.imgUrl).into(ivPic);
        tipsDialog = new ConvertLoadingDialog(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvAccept.setLayoutManager(layoutManager);
        adapter = new ApplyOrderDetailAdapter(this);
        adapter.setListener(playListener);
        rvAccept.setAdapter(adapter);
        setData();
    }

    @Override
    protected void onLeftClick(View v) {
        finish();
    }

    private ApplyOrderDetailAdapter.OnPlayListener playListener = new ApplyOrderDetailAdapter.OnPlayListener() {
        @Override
        public void onClickPlay(int position) {
            // The local path is derived from the item id, so a clip fetched earlier is reused
            // rather than downloaded again.
            MadeVoiceItem item = adapter.getItem(position);
            String filePath = AudioFileManager.getDubDownloadFilePath(item.id);
            if (FileUtil.isFileExistence(filePath)) {
                if (isDownload) {
                    player.play(filePath);
                } else {
                    playWithBackground(filePath);
                }
            } else {
                // isOnce makes downloadOperator close the dialog after this single fetch. Passing
                // false means the result is played rather than collected.
                tipsDialog.show();
                isOnce = true;
                downloadVoice(item, filePath, false);
            }
        }
    };

    private View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (v == null) return;
            if (TextViewUtil.isFastDoubleClick()) return;
            if (tipsDialog == null) {
                tipsDialog = new ConvertLoadingDialog(ApplyOrderDetailActivity.this);
            }
            tipsDialog.show();
            // Each item is either queued for download, joining downloadItems on success, or added
            // at once with its sourceUrl pointed at the existing file. initAddItem runs after
            // every addition but acts only when the count reaches the adapter total.
            List<MadeVoiceItem> list = adapter.getDataList();
            downloadItems = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                MadeVoiceItem item = list.get(i);
                String filePath = AudioFileManager.getDubDownloadFilePath(item.id);
                if (!FileUtil.isFileExistence(filePath)) {
                    downloadVoice(item, filePath, true);
                } else {
                    item.sourceUrl = filePath;
                    downloadItems.add(item);
                    initAddItem();
                }
            }
            // Closes the dialog as soon as the loop ends, while queued downloads may still be
            // running on the background thread.
            if (tipsDialog != null && tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
        }
    };

    private void downloadVoice(MadeVoiceItem item, String filePath, boolean isDownloadEvent) {
        // At this point sourceUrl still holds the remote address. In a download-all run it is
        // replaced by the local path the task returns.
        VoicePackageDownloadTask task = new VoicePackageDownloadTask(item.sourceUrl, filePath);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Playback and dialog bookkeeping happen first, before the result is collected or
                // played.
                downloadOperator(1);
                if (isDownloadEvent) {
                    item.sourceUrl = data;
                    downloadItems.add(item);
                    initAddItem();
                } else {
                    if (isDownload) {
                        player.play(data);
                    } else {
                        playWithBackground(data);
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                downloadOperator(0);
                // Only download-all shows a toast. A failed item never joins downloadItems, so
                // that run's count never reaches the adapter total.
                if (isDownloadEvent) {
                    ToastUtil.show(R.string.toast_download_error);
                }
            }
        });
        // All downloads run one after another on the shared single-thread executor.
        ThreadPoolFactory.getSingleThread().execute(task);
    }

    private void initAddItem() {
        // For example, with 3 rows the favorite save and the external copy happen on the third
        // addition, whether each item was cached or downloaded.
        if (downloadItems.size() == adapter.getItemCount()) {
            ApplyOrderItem item = new ApplyOrderItem(applyOrderItem.id, applyOrderItem.userId, applyOrderItem.orderVpName, downloadItems);
            // Skips the favorite save when an equal order is already stored.
            if (!FavoriteManager.judgeOrderItemSaved(item)) {
                FavoriteManager.addOrderItemToFavorite(item);
            }
            ExternalStorageTool.orderDownload(getDownloadFilePath());
        }
    }

    /**
     * Returns null when downloadItems is null or empty. Otherwise it returns each item's sourceUrl
     * in order; by the time initAddItem calls it, these are local paths.
     */
    private ArrayList<String> getDownloadFilePath() {
        ArrayList<String> pathList = null;
        if (downloadItems != null && downloadItems.size() > 0) {
            pathList = new ArrayList<>();
            for (int i = 0; i < downloadItems.size(); i++) {
                pathList.add(downloadItems.get(i).sourceUrl);
            }
        }
        return pathList;
    }

    /**
     * code 1 means success and 0 means failure. On success the player stops only when
     * getMediaPlayerId() is 0 or less; on failure it always stops. The dialog closes in
     * listen-only mode or after a single-clip fetch, but stays open during download-all.
     */
    private void downloadOperator(int code) {
        if (code == 1) {
            if (player.getMediaPlayerId() <= 0) {
                player.stop();
            }
        } else {
            player.stop();
        }
        if (tipsDialog != null && tipsDialog.isShowing()) {
            if (!isDownload || isOnce) {
                tipsDialog.dismiss();
                isOnce = false;
            }
        }
    }

    private void setData() {
        // Requests the clips by package id and user id. The adapter is filled only when the
        // presenter returns a list.
        presenter.requestApplyDetail(applyOrderItem.vpId, applyOrderItem.userId, new BasePresenter.OnUpdateDataCallback() {
            @Override
            public void onFinish() {
                ArrayList<MadeVoiceItem> items = (ArrayList<MadeVoiceItem>) presenter.getApplyDetailItems();
                if (items != null) {
                    adapter.setDataList(items);
                }
            }
        });
    }

    /**
     * Stops any earlier background stream and loads the default voice from its assets cache file,
     * which the load listener then starts. The clip itself starts at once through AudioPlayer.
     */
    private void playWithBackground(String dataSource) {
        soundPoolStop();
        soundPoolPlay(FileUtil.getAssetsCacheFile(getBaseContext(),
                StringUtils.getString(R.string.default_voice)).getAbsolutePath());
        player.play(dataSource);
    }

    /**
     * Stops the current stream and clears its id, then loads the file. Playback begins in the
     * load-complete listener set in onCreate.
     */
    public void soundPoolPlay(String dataSource) {
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
            soundPoolStreamID = 0;
        }
        soundPoolID = soundPool.load(dataSource, 1);
    }

    public void soundPoolStop() {
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
        }
    }

    /**
     * The stream id becomes nonzero only after the pool has played, so soundPoolStop reaches the
     * pool only when one exists. release runs only if onCreate created a pool.
     */
    public void soundPoolRelease() {
        soundPoolStop();
        if (soundPool != null) {
            soundPool.release();
            soundPoolStreamID = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees both players before the base class tears down the activity.
        player.release();
        soundPoolRelease();
        super.onDestroy();
    }
}
