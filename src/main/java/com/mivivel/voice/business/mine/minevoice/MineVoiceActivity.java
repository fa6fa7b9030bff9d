/*
 * Shows the user's saved voice recordings and carries out the row actions that MineVoiceAdapter
 * reports: play or stop, delete, and sending a recording to another app. The presenter supplies
 * the item list and file paths, and the adapter draws the rows and forwards button taps through
 * onButtonClickListener. One AudioPlayer is shared by all rows. detailItem and detailHolder
 * remember the row whose playback started last, so its button can be reset when a different row
 * starts. Sending opens the target app by package name and starts AutoSendService with the
 * recording's path, sometimes after a tutorial dialog.
 */
package com.mivivel.voice.business.mine.minevoice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.dialog.DeleteDialog;
import com.mivivel.voice.dialog.UsingTutorialDialog;
import com.mivivel.voice.utils.PackageUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.io.IOException;

public class MineVoiceActivity extends BaseActivity implements MineVoiceAdapter.onButtonClickListener {

    private static final String TAG = "MineVoiceActivity";

    private MineVoicePresenter presenter;
    private ListView lvMineVoice;
    private MineVoiceAdapter adapter;
    /**
     * Shared by every row. Leaving the screen, deleting and sending each stop it first.
     */
    private AudioPlayer player;
    /**
     * Row whose playback started most recently, with its view holder. Both stay null until the
     * first onStart, and are used to switch that row's button back when another file starts.
     */
    private MineVoiceItem detailItem;
    private SimpleAdapter.ViewHolder detailHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_voice);
        updateStatusBarWithTransparent();
        setLeftButton(R.drawable.nav_back);
        setTopTitle("我的声音");
        // The presenter constructor and getMineVoiceItems can throw IOException. If one does, only
        // the stack trace is printed, and any field not yet assigned, such as the adapter or
        // player, stays null.
        try {
            presenter = new MineVoicePresenter(this);
            lvMineVoice = findViewById(R.id.lv_mine_voice);
            adapter = new MineVoiceAdapter(presenter.getMineVoiceItems(), R.layout.item_mine_voice);
            adapter.setListener(this);
            lvMineVoice.setAdapter(adapter);
            player = new AudioPlayer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        // Playback is stopped before the screen is dismissed.
        player.stop();
        dismiss();
    }

    @Override
    public void onPlayClick(final SimpleAdapter.ViewHolder holder, final MineVoiceItem item) {
        // Tapping the row that is already playing only stops the player. Any other row installs a
        // new listener and starts its own file.
        if (item.isPlay()) {
            player.stop();
        } else {
            // The listener is replaced on every play, so the callbacks always refer to the row
            // tapped last.
            player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onStart() {
                    item.setPlay(true);

                    adapter.updatePlayButtonStatus(holder, item);

                    // The rows are compared by file name, so replaying the same row does not clear
                    // its own flag. If row A was playing and row B starts, A's flag is cleared and
                    // its button is redrawn, and then B becomes the remembered row.
                    if (detailItem != null && detailHolder != null) {
                        if (!item.getFileName().equals(detailItem.getFileName())) {
                            detailItem.setPlay(false);
                            adapter.updatePlayButtonStatus(detailHolder, detailItem);
                        }
                    }
                    detailItem = item;
                    detailHolder = holder;
                }

                @Override
                public void onCompleted() {
                    item.setPlay(false);

                    adapter.updatePlayButtonStatus(holder, item);
                }
            });
            // The presenter turns the item into the file path to play.
            player.play(presenter.getFilePath(item));
        }
    }

    @Override
    public void onDeleteClick(final MineVoiceItem item, final int position) {
        // Playback stops as soon as delete is tapped, even if the dialog is later cancelled. The
        // file at the captured list position is removed only after confirmation, and then the list
        // is redrawn.
        player.stop();
        Log.d(TAG, "onDeleteClick: " + item.getFileName());
        DeleteDialog dialog = new DeleteDialog(this, new DeleteDialog.onDeleteListener() {
            @Override
            public void onClickDone() {
                presenter.deleteFile(position);
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /**
     * Nothing happens here. The adapter opens and closes the share panel itself.
     */
    @Override
    public void onSendClick() {

    }

    /**
     * Type 1 and type 2 each pick one target package name, and any other value sends nothing. When
     * getUsingDialogSelectedStatus() is false, the tutorial dialog is shown first and sending
     * happens only from its acknowledge button. Otherwise sending starts at once.
     */
    private void showTutorialWin(final MineVoiceItem item, final int type) {
        player.stop();
        if (!PreferencesUtil.getUsingDialogSelectedStatus()) {
            UsingTutorialDialog usingTutorialDialog = new UsingTutorialDialog(BaseDialog.getActivity(), true, true);
            usingTutorialDialog.show();
            usingTutorialDialog.setOnClickListener(new UsingTutorialDialog.OnClickListener() {
                @Override
                public void onIKnowClick() {
                    if (type == 1) {
                        sendOtherApp(item, "com.tencent.mobileqq");
                    } else if (type == 2) {
                        sendOtherApp(item, "com.tencent.mm");
                    }
                }
            });
        } else {
            if (type == 1) {
                sendOtherApp(item, "com.tencent.mobileqq");
            } else if (type == 2) {
                sendOtherApp(item, "com.tencent.mm");
            }
        }
    }

    /**
     * Switches to the target app, then starts AutoSendService from the application context with
     * the recording path in the "filepath" extra.
     */
    private void sendOtherApp(MineVoiceItem item, String packageName) {
        player.stop();
        // A reminder toast is shown before switching apps.
        ToastUtil.show("请将声音调大，否则影响使用效果");
        PackageUtil.gotoPackgae(packageName);

        Intent intent = new Intent(MineVoiceActivity.this, AutoSendService.class);
        Bundle bundle = new Bundle();
        // The path is the favorites directory joined to the file name. For example, directory D
        // and file rec1 give "D/rec1".
        bundle.putString("filepath", AudioFileManager.getFavoriteFilePath() + "/" + item.getFileName());
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }

    @Override
    public void onSendQQ(MineVoiceItem item) {
        // Type 1 selects the first target package.
        showTutorialWin(item, 1);
    }

    @Override
    public void onSendWeixin(MineVoiceItem item) {
        // Type 2 selects the second target package.
        showTutorialWin(item, 2);
    }
}
