/*
 * Lists saved detail favorites and lets each row be played, added to or removed from the favorite
 * store, and shared. Playback uses one AudioPlayer. A missing audio file is first downloaded on a
 * single-thread pool to the path AudioFileManager gives for the item's id, then played. detailItem
 * and detailHolder remember the last row that started playing, so its button can be reset when
 * another row starts. Sharing downloads the file if needed, opens the chosen messaging app and
 * starts AutoSendService with the file path.
 */
package com.mivivel.voice.business.favorite.packagevoice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.favorite.FavoriteManager;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.business.voicepackage.VoicePackageDownloadTask;
import com.mivivel.voice.business.voicepackage.detail.VoicePackDetailItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.dialog.LoadingDialog;
import com.mivivel.voice.dialog.MineShareDialog;
import com.mivivel.voice.dialog.UsingTutorialDialog;
import com.mivivel.voice.factory.ThreadPoolFactory;
import com.mivivel.voice.utils.FileUtil;
import com.mivivel.voice.utils.PackageUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;

public class PackageVoiceActivity extends BaseActivity implements View.OnClickListener, PackageVoiceAdapter.onButtonClickListener {

    private ImageView ivLeft;
    private TextView tvShareApp;
    private LoadingDialog loadingDialog;
    private TextView tvTutorial;
    private TextView tvFavoriteCount;
    /**
     * The list is read once, when the activity object is constructed, and is null if nothing was
     * ever stored.
     */
    private ArrayList<VoicePackDetailItem> items = FavoriteManager.getDetailItemList();
    private ListView lvPackageVoice;
    private PackageVoiceAdapter adapter;
    private VoicePackDetailItem detailItem;
    private SimpleAdapter.ViewHolder detailHolder;
    private ImageView ivIcon;
    private AudioPlayer audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_voice);
        updateStatusBarWithTransparent();

        audioPlayer = new AudioPlayer();

        tvShareApp = findViewById(R.id.tv_share_app);
        tvTutorial = findViewById(R.id.tv_detail_right_button);
        tvFavoriteCount = findViewById(R.id.tv_voice_pack_count);
        // The count is read from storage again rather than taken from items. Both reflect the
        // store as it was when the screen was created.
        int count = FavoriteManager.getDetailItemList() != null ?
                FavoriteManager.getDetailItemList().size() : 0;
        tvFavoriteCount.setText(String.format(StringUtils.getString(R.string.favorite_voice_count), count));
        ivLeft = findViewById(R.id.package_detail_left_button);
        ivIcon = findViewById(R.id.iv_voice_pack_icon);
        ivLeft.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);
        tvShareApp.setOnClickListener(this);

        lvPackageVoice = findViewById(R.id.lv_package_voice);
        adapter = new PackageVoiceAdapter(items, R.layout.item_package_voice);
        adapter.setListener(this);
        lvPackageVoice.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share_app:
                MineShareDialog mineShareDialog = new MineShareDialog(this);
                mineShareDialog.show();
                break;
            case R.id.package_detail_left_button:
                dismiss();
                break;
            case R.id.tv_detail_right_button:
                Intent intent = new Intent(this, UsingTutorialActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void showLoading(boolean status) {
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

        if (status) {
            // The dialog is created on first use and reused after that. A hide request before it
            // was ever created does nothing.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }

            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onPlayClick(final VoicePackDetailItem item, final SimpleAdapter.ViewHolder holder) {
        // A row without a url can be neither played nor downloaded, so the tap is ignored.
        if (item.url == null) {
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }

        // A tap on a row already marked as playing only stops the player and starts nothing new.
        if (item.isPlay) {
            audioPlayer.stop();
            return;
        }

        final String downloadFilePath = AudioFileManager.getDownloadFilePath(item.id);
        // The listener is replaced on every tap, so its callbacks always refer to the most
        // recently tapped item and holder.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                item.isPlay = true;
                adapter.updatePlayButtonStatus(holder, item);

                // If a different row, compared by id, was playing before, its flag is cleared and
                // its button redrawn, so only one row shows as playing.
                if (detailItem != null && detailHolder != null && item.id != detailItem.id) {
                    detailItem.isPlay = false;
                    adapter.updatePlayButtonStatus(detailHolder, detailItem);
                }

                detailItem = item;
                detailHolder = holder;

                // Hides the loading dialog shown for a download. When the file was already on
                // disk, the dialog is either absent or already hidden.
                showLoading(false);
            }

            @Override
            public void onCompleted() {
                item.isPlay = false;
                adapter.updatePlayButtonStatus(holder, item);
            }
        });

        // A file already on disk is played directly. Otherwise the loading dialog stays up until
        // onStart or onFailed hides it.
        if (FileUtil.isFileExistence(downloadFilePath)) {
            Log.i("TAG", "current voice package is exist");
            audioPlayer.play(downloadFilePath);
        } else {
            showLoading(true);

            VoicePackageDownloadTask task = new VoicePackageDownloadTask("https://voice.example" + item.url,
                    downloadFilePath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String return_file_path) {
                    // A nonpositive player id is treated as no active player; otherwise stop it and
                    // clear the last playing row before starting the new file. detailItem is null
                    // until something has started, so the row is only cleared after a prior play.
                    if (audioPlayer.getMediaPlayerId() > 0 && detailItem != null) {
                        audioPlayer.stop();
                        detailItem.isPlay = false;
                        adapter.notifyDataSetChanged();
                    }

                    audioPlayer.play(return_file_path);
                }

                @Override
                public void onFailed(Exception e) {
                    showLoading(false);
                    ToastUtil.show("下载失败，请稍后重试");
                }
            });
            // Play downloads run on the single-thread pool, one after another. Share downloads use
            // the general thread pool instead.
            ThreadPoolFactory.getSingleThread().execute(task);
        }
    }

    @Override
    public void onFavoriteClick(VoicePackDetailItem item, int position) throws CloneNotSupportedException {
        // isFavorite is read as the wanted state. True adds the item to the detail store, and
        // false removes every stored entry with the same id.
        if (item.isFavorite)
            FavoriteManager.addDetailItemToFavorite(item);
        else
            FavoriteManager.removeDetailItemFromFavorite(item);
    }

    @Override
    public void onShareClick(final VoicePackDetailItem item, final int position) {

        // If the stored flag is false, the tutorial dialog appears first and sharing waits until
        // its confirm button is pressed. Otherwise sharing starts right away.
        Boolean isShowTutorialDialog = PreferencesUtil.getUsingDialogSelectedStatus();

        if (!isShowTutorialDialog) {
            UsingTutorialDialog dialog = new UsingTutorialDialog(BaseDialog.getActivity(), true, true);
            dialog.show();
            dialog.setOnClickListener(new UsingTutorialDialog.OnClickListener() {
                @Override
                public void onIKnowClick() {
                    doShare(item, position);
                }
            });
        } else {
            doShare(item, position);
        }
    }

    private void doShare(final VoicePackDetailItem item, final int position) {
        final String voiceFilePath = AudioFileManager.getDownloadFilePath(item.id);
        final String packageName;
        // Position 0 chooses the first target app package, and every other position chooses the
        // second.
        if (position == 0) {
            packageName = "com.tencent.mm";
        } else {
            packageName = "com.tencent.mobileqq";
        }

        // When the file is missing, it is downloaded first and sent from the success callback. On
        // failure the empty callback leaves the screen unchanged and nothing is sent.
        if (!FileUtil.isFileExistence(voiceFilePath)) {
            VoicePackageDownloadTask task = new VoicePackageDownloadTask("https://voice.example" + item.url,
                    voiceFilePath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    sendVoice(packageName, voiceFilePath);
                }

                @Override
                public void onFailed(Exception e) {

                }
            });
            ThreadPoolFactory.getThreadPool().execute(task);
        } else {
            sendVoice(packageName, voiceFilePath);
        }
    }

    @Override
    public void onSendClick() {

    }

    /**
     * Shows a volume reminder and switches to the target app by package name. It then starts
     * AutoSendService through the application instance, passing the file path under the "filepath"
     * extra.
     */
    private void sendVoice(final String packageName, String filePath) {

        // 跳转到微信/QQ界面
        ToastUtil.show("请将声音调大，否则影响使用效果");
        PackageUtil.gotoPackgae(packageName);

        Intent intent = new Intent(PackageVoiceActivity.this, AutoSendService.class);
        Bundle bundle = new Bundle();

        bundle.putString("filepath", filePath);
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }
}
