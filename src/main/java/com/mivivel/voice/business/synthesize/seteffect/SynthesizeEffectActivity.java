/*
 * Turns the text passed in the launching intent into speech using one of the voice presets in a
 * grid, and plays the result. The user can then re-tune tempo, pitch and volume, save the tuned
 * preset, save the audio to favorites or share it. onCreate submits a synthesis for speaker "0" at
 * once. Grid taps either reuse a preset's cached audio file or synthesize again, and slider
 * callbacks run the cached file through AudioProcesser. Every played file passes through
 * audioPlay, which records it in processedAudioPath for save and share. VIP presets open a dialog
 * leading to SynthesizeEffectAdActivity, which comes back through onActivityResult with request
 * code 222.
 */
package com.mivivel.voice.business.synthesize.seteffect;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseCallBack;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.effects.VoiceEffectItem;
import com.mivivel.voice.business.effects.VoiceEffectsAdapter;
import com.mivivel.voice.business.effects.VoiceEffectsAdvancedView;
import com.mivivel.voice.business.synthesize.SynthesizeTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.dialog.NeedVipDialog;
import com.mivivel.voice.dialog.SaveAdjustmentEffectDialog;
import com.mivivel.voice.dialog.ShareAppVoiceDialog;
import com.mivivel.voice.dialog.UsingTutorialDialog;
import com.mivivel.voice.factory.ThreadPoolFactory;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.AudioUtil;
import com.mivivel.voice.utils.FileUtil;
import com.mivivel.voice.utils.ToastUtil;
import com.mivivel.voice.widget.button.RoundCornerButton;

import java.io.File;
import java.util.UUID;

public class SynthesizeEffectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VoiceEffectsAdvancedView.OnVoiceEffectsProgessListener {
    private RoundCornerButton rcbSave, rcbShare;
    private GridView gvSynthesize;
    private SynthesizeEffectPresenter presenter;
    private VoiceEffectsAdapter adapter;
    private VoiceEffectsAdvancedView advancedView;
    /**
     * Preset whose audio is current; the synthesis callback stores the produced file path on it,
     * and processAudio reads its cached file and title.
     */
    private VoiceEffectItem selectedItem;
    private String synthesizeStr;
    private AudioPlayer audioPlayer;
    /**
     * Assigned only in audioPlay, so it holds the last file played; the save and share buttons act
     * on it.
     */
    private String processedAudioPath;
    private ImageView ivPlaySoundWave,ivSelectedEffectIcon;
    private SeekBar audioPlayProgress;
    /**
     * Speaker index of the current audio, kept as a string; a saved custom preset copies it so it
     * re-synthesizes with that same speaker.
     */
    private String nowPosition;
    private int audioDuration;
    private File defVoiceFile;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private String[] speakerArray = {"普通女声", "普通男声", "阳光男声", "情感男声", "娃娃音"};
    private int timerNumber;
    private TextView tvSelectedEffectName;
    private VoiceEffectItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synthesize_effect);

        // Copies the bundled default WAV from assets into the recording directory and keeps a
        // handle to the copy.
        File tmpFile=FileUtil.getAssetsCacheFile(getBaseContext(),"def_voice.wav");
        String defFilePath=FileUtil.copyFileToPath(tmpFile,AudioFileManager.getRecodeDir());
        defVoiceFile=new File(defFilePath);
        setLeftButton(R.drawable.nav_back);
        setTopTitle("文字转语音");
        setRightButton("使用教程");
        presenter = new SynthesizeEffectPresenter();
        // The text to speak comes from the "syn" extra; synthesize does nothing when it is null or
        // empty.
        synthesizeStr = (String) getIntent().getExtras().get("syn");
        // The first built-in preset starts selected, matching speaker "0" submitted on the next
        // line.
        selectedItem = presenter.getEffectItems().get(0);
        //自动进行合成处理
        synthesize("0",false);
        nowPosition="0";
        audioPlayer = new AudioPlayer();
        // The sound-wave image is shown only while playback runs; the view itself is looked up in
        // initView.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                ivPlaySoundWave.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                ivPlaySoundWave.setVisibility(View.INVISIBLE);
            }
        });
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches user info each time the screen resumes and redraws the grid when that request
        // calls back.
        NetWork.requestUserInfo(new BaseCallBack() {
            @Override
            public void onCallBack() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initView() {
        gvSynthesize = (GridView) findViewById(R.id.gv_synthesize);
        adapter = new VoiceEffectsAdapter(presenter.getSynthesizeList(), R.layout.item_voice_effects);
        // Highlights the first grid item to match the preset chosen in onCreate.
        adapter.setSelectedItem(adapter.getItem(0), true);
        gvSynthesize.setAdapter(adapter);
        gvSynthesize.setOnItemClickListener(this);
        tvSelectedEffectName = (TextView) findViewById(R.id.tv_selected_effect_name);
        tvSelectedEffectName.setText("普通女声");
        ivSelectedEffectIcon = (ImageView) findViewById(R.id.iv_selected_effects_icon);
        ivSelectedEffectIcon.setImageResource(R.drawable.ic_synthesize_01);
        ivPlaySoundWave = (ImageView) findViewById(R.id.iv_synthesize_dynamic_icon);
        Glide.with(this).load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(ivPlaySoundWave);
        advancedView = (VoiceEffectsAdvancedView) findViewById(R.id.view_synthesize_adjust_attribute);
        // The volume slider is hidden, but its value is still read when processing audio and when
        // saving a preset.
        advancedView.setVolumeSeekBarVisibility(false);
        advancedView.setVoiceEffectsProgessListener(this);
        rcbSave = (RoundCornerButton) findViewById(R.id.rcb_save);
        rcbShare = (RoundCornerButton) findViewById(R.id.rcb_share);
        rcbShare.setOnClickListener(this);
        rcbSave.setOnClickListener(this);
    }

    /**
     * Pushes a preset's values into the adjust view and the selected-effect header; a volume of 0
     * is treated as unset and shown as 50.
     */
    private void setSynthesizeSeekBar(int tempoValue, int pitchVale, int VolumeValue, String selectedTitle, int drawableResource) {
        if (VolumeValue == 0) {
            advancedView.setVolumeSeekBar(50);
        } else {
            advancedView.setVolumeSeekBar(VolumeValue);
        }
        advancedView.setTempoSeekBar(tempoValue);
        advancedView.setPitchSeekBar(pitchVale);
        tvSelectedEffectName.setText(selectedTitle);
        ivSelectedEffectIcon.setImageResource(drawableResource);
    }

    @Override
    protected void onLeftClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        UsingTutorialDialog usingTutorialDialog = new UsingTutorialDialog(this);
        usingTutorialDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Besides leaving, releases the player and clears the cached audio path on every adapter
        // item so those files are not reused.
        super.onBackPressed();
        dismiss();
        audioPlayer.release();
        presenter.setEffectPathNull(adapter);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        switch (clickId) {
            case R.id.rcb_save:
                AnalysisReportUtil.postEvent("2005008", "点击保存音效按钮");
                // The favorites target is the played file's name plus the default extension; if
                // that file already exists, a toast is shown instead of saving again.
                String processFile=AudioFileManager.getFavoriteFilePath() + "/" + FileUtil.getFileName(processedAudioPath)+AudioFileManager.getDefAudioExtension();
                if(FileUtil.isFileExistence(processFile)){
                    ToastUtil.show(R.string.voice_effectd_mix_file_is_already_exist);
                }else {
                    AudioFileManager.saveAudioToFavorite(processedAudioPath);
                }
                break;
            case R.id.rcb_share:
                AnalysisReportUtil.postEvent("2005009", "点击分享按钮");
                // Playback stops before the share dialog opens on the current processed file.
                audioPlayer.stop();
                ShareAppVoiceDialog sendDialog = new ShareAppVoiceDialog(this,processedAudioPath);
                sendDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 222 is the request code onItemClick uses to start the ad screen. Whatever the result
        // code, the VIP dialog is shown again, and this time its ad button starts the ad screen
        // without asking for a result.
        if (requestCode == 222) {
            NeedVipDialog needVipDialog = new NeedVipDialog(this, "2005005", "文字转语音弹窗点击去解锁");
            needVipDialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                @Override
                public void onClickAd(Activity activity) {
                    AnalysisReportUtil.postEvent("2005007", "文字转语音弹窗点击完成1/2继续观看按钮");
                    Intent adIntent = new Intent(activity, SynthesizeEffectAdActivity.class);
                    startActivity(adIntent);
                }
            });
            needVipDialog.show();
        }
    }

    /**
     * Seek bars are reset and playback stops first. VIP-locked presets only open the unlock
     * dialog; other presets need a network and then become the selection. Built-in presets
     * synthesize with their grid position as speaker, or replay their cached file. Saved custom
     * presets synthesize with their stored speaker and are then processed with their stored
     * settings, or are processed straight from the cached file.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnalysisReportUtil.postEvent("2005003", "转换界面点击音效按钮");
        advancedView.refreshSeekLayout();
        audioPlayer.stop();
        VoiceEffectItem updateItem = adapter.getItem(position);
        if (updateItem.isNeedVipUnlocked()) {
            AnalysisReportUtil.postEvent("2005004", "文字转语音点击会员音效弹窗");
            NeedVipDialog dialog = new NeedVipDialog(this, "2005005", "文字转语音弹窗点击去解锁");
            dialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                @Override
                public void onClickAd(Activity activity) {
                    AnalysisReportUtil.postEvent("2005006", "文字转语音弹窗点击免费领取会员按钮");
                    Intent adIntent = new Intent(activity, SynthesizeEffectAdActivity.class);
                    startActivityForResult(adIntent, 222, new Bundle());
                }
            });
            dialog.show();
        } else {
            // APN type 0 gets the no-network toast, and the tap is dropped before the selection
            // changes.
            if (NetWork.getAPNType() == 0) {
                ToastUtil.show("您当前没有网络，请连接网络后重试。");
                return;
            }
            selectedItem = updateItem;
            adapter.setSelectedItem(selectedItem, true);
            // isAdded separates saved custom presets from the built-ins; a built-in uses its grid
            // position as speaker, e.g. tapping position 2 synthesizes speaker "2".
            if (selectedItem!=null&&!selectedItem.isAdded()) {
                //判断音效集合中是否已经存在
                if (selectedItem.getEffectsAudioFile() != null) {
                    Log.e("TTT","已存在，不重复合成");
                    // A built-in preset already synthesized replays its cached file without
                    // another request.
                    audioPlay(selectedItem.getEffectsAudioFile());
                    nowPosition=String.valueOf(position);
                } else {
                        synthesize(String.valueOf(position), false);
                        nowPosition=String.valueOf(position);
                }
            } else {
                if (selectedItem.getEffectsAudioFile() != null) {
                    Log.e("TTT","已存在，不重复合成");
                    // A custom preset with cached audio is re-processed with its stored tempo,
                    // pitch and volume rather than replayed raw.
                    processAudio(selectedItem.getEffectsTempo(), selectedItem.getEffectsPitch(), selectedItem.getEffectsVolume());
                }else {
                    // isAdd true makes the synthesis callback run processAudio with the preset's
                    // stored settings once the raw file arrives.
                    synthesize(selectedItem.getWordToVoicePosition(), true);
                    nowPosition=selectedItem.getWordToVoicePosition();
                }
            }
            // Volume is passed as a literal 50, so the sliders show the preset's tempo and pitch
            // with a mid volume.
            setSynthesizeSeekBar(selectedItem.getEffectsTempo(), updateItem.getEffectsPitch(), 50, updateItem.getTitle(), updateItem.getEffectsIconId());
        }
    }

    @Override
    public void onTempoChange(int value) {
        // Each tempo move re-processes the cached synthesized file with the new tempo and the
        // other two current slider values; pitch changes below work the same way.
        processAudio(value, advancedView.getPitchVale(), advancedView.getVolumeValue());
    }

    @Override
    public void onPitchChange(int value) {
        processAudio(advancedView.getTempoValue(), value, advancedView.getVolumeValue());
    }

    @Override
    public void onVolumeChange(int value) {
        // Maps the 0–100 slider onto the device volume range: with a maximum of 15, a value of 50
        // gives 7.5, which is truncated to 7.
        double volume = AudioUtil.getMaxVolume() * value * 0.01;
        AudioUtil.setVolume((int) volume, 4);
    }

    @Override
    public void onSaveButtonClick(View v) {
        // The save dialog is prefilled with a unique name derived from the selected preset's
        // title.
        String titleName = presenter.provideDefaultName(selectedItem.getTitle());
        SaveAdjustmentEffectDialog saveAdjustmentEffectDialog = new SaveAdjustmentEffectDialog(this, titleName);
        saveAdjustmentEffectDialog.setListener(new SaveAdjustmentEffectDialog.OnSaveAdjustmentEffectsListener() {
            @Override
            public void onClickSave(String saveName) {
                // The new preset stores the current slider values, the selected preset's icon and
                // the speaker in nowPosition, and is kept only if no listed preset has that exact
                // name.
                VoiceEffectItem item = new VoiceEffectItem(saveName, selectedItem.getEffectsIconId(), advancedView.getPitchVale(), advancedView.getTempoValue(), advancedView.getVolumeValue(), true);
                item.setWordToVoicePosition(nowPosition);
                if (presenter.detectFinalNameDistinct(saveName)) {
                    presenter.addSynthesizeCustomerItem(item, adapter);
                } else {
                    ToastUtil.show("名字重复，请重试.");
                }
            }
        });
        saveAdjustmentEffectDialog.show();
    }

    /**
     * Runs a SynthesizeTask on the shared thread pool and shows a loading toast, which the
     * callback closes.
     */
    private void synthesize(String speaker, boolean isAdd) {
        if (synthesizeStr != null && synthesizeStr.length() > 0) {
            Log.e("y", "speaker: " + speaker);
            // The task id is the first nine characters of a random UUID, which are eight hex
            // digits followed by the first hyphen.
            SynthesizeTask synthesizeTask = new SynthesizeTask(UUID.randomUUID().toString().substring(0, 9), speaker, synthesizeStr, false);
            synthesizeTask.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // Only a non-null path is handled: it is stored on whichever preset is
                    // selected when the callback runs, then either played raw or processed,
                    // depending on isAdd.
                    if (s != null) {
                        ToastUtil.closeLoadingToast();
                        selectedItem.setEffectsAudioFile(s);
                        if (!isAdd) {
                            audioPlay(s);
                        } else {
                            processAudio(selectedItem.getEffectsTempo(), selectedItem.getEffectsPitch(), selectedItem.getEffectsVolume());
                        }
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    ToastUtil.closeLoadingToast();
                    ToastUtil.show(e.getMessage());
                }
            });
            ThreadPoolFactory.getThreadPool().execute(synthesizeTask);
            // The task is already submitted; only the loading toast text depends on whether the
            // APN type is 0.
            if (NetWork.getAPNType() == 0) {
                ToastUtil.showLoadingToast("您当前没有网络,请连接网络再继续操作。");
            } else {
                ToastUtil.showLoadingToast("合成中...");
            }
        }
    }

    private void audioPlay(String audioFile) {
        // Integer division, e.g. a 320044-byte file gives (320044 − 44) / 32000 = 10.
        long d = (FileUtils.getLength(audioFile) - 44) / 32000;
        Log.e("y", "audio duration: " + d);
        audioDuration = (int) d;
        audioPlayer.play(audioFile);
        // Every played file becomes processedAudioPath, the file that save and share use.
        processedAudioPath = audioFile;
    }

    private void processAudio(int tempo, int pitch, int volumeValue) {
        // The processor is built from the selected preset's cached file name without extension
        // plus its title, and plays its output when done. Device volume is set before processing
        // starts.
        if(selectedItem==null){
            return;
        }
        AudioProcesser audioProcesser = new AudioProcesser(FileUtils.getFileNameNoExtension(selectedItem.getEffectsAudioFile()), selectedItem.getTitle());
        audioProcesser.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
            @Override
            public void onComleted(String outputFilePath) {
                audioPlay(outputFilePath);
            }
        });
        double volume = AudioUtil.getMaxVolume() * volumeValue * 0.01;
        AudioUtil.setVolume((int) volume, 4);
        audioProcesser.processVoice(pitch, tempo);
    }
}
