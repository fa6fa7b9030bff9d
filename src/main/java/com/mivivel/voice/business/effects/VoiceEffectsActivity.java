/*
 * Runs the voice-changer screen. The user records up to a minute of audio and then hears it
 * through regular pitch/tempo effects, through "professional" voices that are recognised to text
 * and synthesised again, or with a looping background sound under it. Grid clicks, the advanced
 * sliders and the record button all lead into processAudio, playAudio and playWithBackground.
 * These set currentSelectedAudioFile, the path that save, share and mixing later read. Until a
 * recording exists, a bundled default voice copied from assets is the source. The voice plays
 * through AudioPlayer, the background loops on a SoundPool, and Handler-posted one-second
 * runnables count elapsed time for both recording and playback.
 */
package com.mivivel.voice.business.effects;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioMixTask;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.speech.SpeechTask;
import com.mivivel.voice.business.synthesize.SynthesizeTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.dialog.NeedVipDialog;
import com.mivivel.voice.dialog.SaveAdjustmentEffectDialog;
import com.mivivel.voice.dialog.ShareAppVoiceDialog;
import com.mivivel.voice.dialog.UsingTutorialDialog;
import com.mivivel.voice.factory.ThreadPoolFactory;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.FileUtil;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.StringUtil;
import com.mivivel.voice.utils.ToastUtil;
import com.mivivel.voice.widget.CommonGridViewLayout;
import com.mivivel.voice.widget.button.RoundCornerButton;
import com.mivivel.voice.widget.recode.WaveLineRecoder;

import java.io.File;

/**
 * 变声器内页
 */

public class VoiceEffectsActivity extends BaseActivity implements View.OnClickListener, VoiceEffectsAdvancedView.OnVoiceEffectsProgessListener {

    /**
     * Both the effect grid and the background grid use this one listener, and it picks a path from
     * the clicked item's type. A VIP item is first gated by an unlock dialog. Otherwise the item
     * is handled as a professional voice, a background sound or a regular pitch/tempo effect.
     */
    private CommonGridViewLayout.OnGridViewItemClickListener gridViewItemClickListener =
            new CommonGridViewLayout.OnGridViewItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position) {
            advancedView.refreshSeekLayout();
            final VoiceEffectItem updateItem = (VoiceEffectItem) parent.getAdapter().getItem(position);
            // 如果点击选择VIP音效
            if (updateItem.isNeedVipUnlocked() && AdManager.getInstance().isNeedShowAD()){
                AnalysisReportUtil.postEvent("2004012",
                        "变声器点击会员音效弹窗弹出");
                NeedVipDialog dialog = new NeedVipDialog(VoiceEffectsActivity.this,
                        "2004013",
                        "变声器弹窗点击去解锁");
                dialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                    @Override
                    public void onClickAd(Activity fromActivity) {
                        AnalysisReportUtil.postEvent("2004014",
                                "变声器弹窗点击免费领取会员按钮");
                        Intent adIntent = new Intent(fromActivity, VoiceEffectsAdActivity.class);
                        // Request code 111 is matched in onActivityResult, which shows the unlock
                        // dialog again when the ad screen returns.
                        startActivityForResult(adIntent, 111, new Bundle());
                    }
                });
                dialog.show();
            } else {
                // Current playback is stopped before any new source is chosen. Before the first
                // recording initialFileName is null, so the existence check below applies only
                // once a recording has been made.
                player.stop();
                ToastUtil.showLoadingToast("合成中...");
                if (initialFileName != null) {
                    String initFilePath = AudioFileManager.getRecodeFilePathWithExtension(initialFileName);
                    if (!new File(initFilePath).exists()) {
                        ToastUtil.show("您的录音文件不存在，请重新录音");
                        return;
                    }
                }

                if (updateItem.isProfessional()) { // 专业模式
                    AnalysisReportUtil.postEvent("2004007",
                            "点击变声器每个音效次数");

                    // canProfessionalPlay lets the asynchronous results below start playback;
                    // clicking a background or regular effect sets it false, so a synthesis that
                    // finishes later updates files but stays silent.
                    canProfessionalPlay = true;
                    setEffectSeekBar(updateItem.getEffectsTempo(), updateItem.getEffectsPitch(),
                            updateItem.getTitle(), updateItem.getEffectsIconId());
                    presenter.updateSelectedStatus(updateItem, true);
                    currentSelectedEffectItem = updateItem;
                    // recodeFileName stays null until a recording is converted, so without a
                    // recording the else branch plays the item's bundled sample instead of
                    // synthesising.
                    if (recodeFileName != null) {
                        // canProfessionalModeDoing works as a busy flag: a professional click made
                        // while recognition or synthesis is still running is ignored. Every exit
                        // of the work below sets it back to true: cache hit, empty transcript,
                        // synthesis success or failure, and recognition failure.
                        if (!canProfessionalModeDoing){
                            return;
                        }else{
                            canProfessionalModeDoing = false;
                        }
                        // 1.冲洗识别录音文件文字
                        int nowPosition = 0;
                        // The clicked title is looked up in professionalNames, and an unmatched
                        // title leaves index 0. Example: "阳光男声" sits at index 2.
                        for(int i=0;i<professionalNames.length;i++){
                            if(professionalNames[i].equals(updateItem.getTitle())){
                                nowPosition = i;
                                break;
                            }
                        }
                        final int effectPosition = nowPosition;

                        // Synthesised output is cached per recording and voice by appending the
                        // index to the recording name; for example "rec1" with index 2 gives
                        // "rec12". An existing file is reused without running recognition again.
                        final String synthesizeFile = initialFileName + String.valueOf(nowPosition);
                        if (FileUtils.isFileExists(AudioFileManager.getRecodeFilePathWithExtension(synthesizeFile))) {
                            // recodeFileName now points at the synthesised file, so later regular
                            // effects process this voice (processAudio builds AudioProcesser from
                            // recodeFileName) and playAudio plays it.
                            recodeFileName = synthesizeFile;
                            currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(recodeFileName);
                            if (canProfessionalPlay){
                                // With no background, or the "原声" background, the voice plays
                                // alone; otherwise playWithBackground starts the background loop
                                // under it.
                                if(currentSelectedBackgroundItem == null ||currentSelectedBackgroundItem.getTitle().equals("原声")){
                                    player.play(currentSelectedAudioFile);
                                }else {
                                    playWithBackground(currentSelectedBackgroundItem);
                                }
                            }
                            canProfessionalModeDoing = true;
                            return ;
                        }

                        // Recognition reads recodeFileName, which after an earlier professional
                        // pick may already be a synthesised file rather than the raw recording.
                        String recodePath = AudioFileManager.getRecodeFilePathWithExtension(recodeFileName);
                        SpeechTask.OnSpeechListener voiceToWord = new SpeechTask.OnSpeechListener() {
                            @Override
                            public void onSpeechSuccess(final String res) { // 识别成功
                                // An empty transcript ends here, and the busy flag is released so
                                // that another professional voice can be tried.
                                if (res.equals("")){
                                    ToastUtil.show("没内容哦,请重新录音试试。");
                                    canProfessionalModeDoing = true;
                                    return;
                                }
                                // The task gets initialFileName and the index as a string, the
                                // same parts the cache check above joins into a file name; the
                                // resulting file name is read back from the returned path.
                                SynthesizeTask wordToVoice = new SynthesizeTask(initialFileName,Integer.toString(effectPosition),res,false);
                                wordToVoice.setCallback(new TaskCallback<String>() {

                                    @Override
                                    public void onSuccess(String recodePath) {
                                        File recodeFile = new File(recodePath);
                                        recodeFileName = FileUtils.getFileNameNoExtension(recodeFile);
                                        // Storing the path on the item ties it to this synthesised
                                        // output for this recording.
                                        updateItem.setEffectsAudioFile(AudioFileManager.getRecodeFilePathWithExtension(recodeFileName));
                                        currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(recodeFileName);
                                        if (canProfessionalPlay){
                                            if(currentSelectedBackgroundItem == null ||currentSelectedBackgroundItem.getTitle().equals("原声")){
                                                player.play(currentSelectedAudioFile);
                                            }else {
                                                playWithBackground(currentSelectedBackgroundItem);
                                            }
                                        }
                                        canProfessionalModeDoing = true;
                                    }

                                    @Override
                                    public void onFailed(Exception ex) {
                                        canProfessionalModeDoing = true;
                                    }
                                });
                                // Synthesis runs on the shared thread pool; the callback above
                                // finishes the work.
                                ThreadPoolFactory.getThreadPool().execute(wordToVoice);
                            }

                            @Override
                            public void onSpeechFailed(Exception ex) { // 识别失败
                                canProfessionalModeDoing = true;
                            }
                        };

                        final SpeechTask speechTask = new SpeechTask(recodePath, voiceToWord);
                        speechTask.startSpeech();

                    } else {

                        // With no recording, the item's asset sample is copied to cache and
                        // played. It also replaces defaultFilePath, which the fallbacks in
                        // playAudio and playWithBackground use until processAudio restores the
                        // default voice.
                        String defaltProfessionalVoice = FileUtil.getAssetsCacheFile(getBaseContext(), updateItem.getDefaultEffectsFile()).getAbsolutePath();
                        currentSelectedAudioFile = defaultFilePath = defaltProfessionalVoice;
                        if(currentSelectedBackgroundItem == null ||currentSelectedBackgroundItem.getTitle().equals("原声")){
                            player.play(defaltProfessionalVoice);
                        }else {
                            playWithBackground(currentSelectedBackgroundItem);
                        }
                    }

                } else if (updateItem.isBackground()) { //点击了背景音效
                    AnalysisReportUtil.postEvent("2004008",
                            "点击变声器每个环境音效");

                    // A background click keeps the current voice file and only changes what loops
                    // under it; canProfessionalPlay is turned off so that a pending synthesis does
                    // not start playback.
                    canProfessionalPlay = false;
                    presenter.updateBackgroundSelectedStatus(updateItem, true);
                    isPlayMixBackgroundAudio = true;
                    currentSelectedBackgroundItem = updateItem;
                    playWithBackground(updateItem);

                } else { // 点击了常规音效
                    AnalysisReportUtil.postEvent("2004007",
                            "点击变声器每个音效次数");

                    // A regular effect syncs the sliders and label to the item's preset, then
                    // processAudio either reuses the item's cached output or processes the voice.
                    canProfessionalPlay = false;
                    currentSelectedEffectItem = updateItem;
                    presenter.updateSelectedStatus(updateItem, true);

                    setEffectSeekBar(updateItem.getEffectsTempo(), updateItem.getEffectsPitch(),
                            updateItem.getTitle(), updateItem.getEffectsIconId());
                    isPlayMixBackgroundAudio = false;
                    processAudio(updateItem.getEffectsTempo(), updateItem.getEffectsPitch(), updateItem);
                }
            }
        }
    };



    private boolean isPlayMixBackgroundAudio = false;

    private AudioPlayer player;
    private WaveLineRecoder mWaveLineRecoder;

    private RoundCornerButton rcbRecordEffects;
    private RoundCornerButton rcbREC;
    private TextView timeTextView;
    private TextView tvSelectedEffectName;
    private ImageView ivSelectedEffectIcon;
    private ImageView ivPlaySoundWave;


    /**
     * Playback timer runnable. It is non-null while ticking, so a repeated onStart does not post a
     * second one.
     */
    private Runnable timeTextRunnable;

    /**
     * Seconds counter shared by the recording timer and the playback timer; starting or stopping
     * either one resets it.
     */
    private int timerNumber;

    private VoiceEffectsAdvancedView advancedView;

    private Button btnMale;
    private Button btnFemale;
    private Button btnSave;
    private Button btnShare;

    /**
     * A relative File that only carries the asset name of the default voice; its path is the key
     * for copying from assets.
     */
    private File defaultFileName;

    /**
     * Tracks the gender tab and starts on the male tab; the start of a recording uses it to order
     * the default-selection calls.
     */
    private boolean isCheckMale = true;

    private CommonGridViewLayout gridViewLayout;
    private CommonGridViewLayout backgroundGridViewLayout;

    private VoiceEffectsPresenter presenter;

    /**
     * Source voice used while there is no recording. It is normally defVoiceFilePath, but a
     * professional click without a recording swaps in that item's sample.
     */
    private String defaultFilePath;
    /**
     * Name, without extension, of the raw recording. It is set when the recorder's WAV conversion
     * succeeds and is null before that; save and share refuse to work while it is null.
     */
    private String initialFileName;
    /**
     * Name of the file fed to effect processing and recognition. It equals initialFileName after
     * recording and switches to the synthesised file after a professional pick.
     */
    private String recodeFileName;
    /**
     * Full path of the audio last chosen for playback; save, share and createMixAudio all derive
     * their files from it.
     */
    private String currentSelectedAudioFile;
    private String currentMixBackgroundAudioFile;
    private VoiceEffectItem currentSelectedBackgroundItem;
    private VoiceEffectItem currentSelectedEffectItem;
    /**
     * Created on the first slider change and reused afterwards, with its title rewritten each
     * time.
     */
    private VoiceEffectItem currentAdvancedItem;
    private String defVoiceFilePath;
    private Handler mHandler;

    /**
     * Elapsed seconds of the last finished playback, copied from timerNumber before that counter
     * is reset.
     */
    private int audioTime;

    private Runnable mTimeTextRunnable;

    private final static int APPLY_PERMISSION = 7;


    private boolean canProfessionalPlay = true;
    /**
     * Busy flag for professional synthesis, released on every completion path of the speech and
     * synthesis callbacks.
     */
    private boolean canProfessionalModeDoing = true;

    /**
     * Professional voice titles; a title's index in this array becomes the suffix of its
     * synthesised file name.
     */
    private final String[] professionalNames =
            {"普通女声","普通男声","阳光男声","情感男声","娃娃音"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);

        updateStatusBarWithLightMode();
        setLeftButton(R.drawable.nav_back);
        setTopTitle("变声器");
        setRightButton("使用教程");


        initView();

        player = new AudioPlayer();
        player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {

                ivPlaySoundWave.setVisibility(View.VISIBLE);

                // A runnable is created only when none is active. onCompleted clears it, so the
                // next playback starts a fresh one.
                if (timeTextRunnable == null) {
                    timeTextRunnable = new Runnable() {

                        public void run() {
                            timerNumber++;
                            timeTextView.setText(StringUtil.getStringTime(timerNumber));
                            mHandler.postDelayed(this, 1000);
                        }
                    };
                    // A delay of 0 makes the first tick run at once, so timerNumber reaches 1
                    // straight away and then grows by one per second.
                    mHandler.postDelayed(timeTextRunnable, 0);
                }
            }

            @Override
            public void onCompleted() {
                ivPlaySoundWave.setVisibility(View.GONE);
                mHandler.removeCallbacks(timeTextRunnable);
                timeTextRunnable = null;
                audioTime = timerNumber;
                timerNumber = 0;
                // The background loop stops when the voice finishes, so the two end together.
                soundPoolStop();
            }
        });

        mWaveLineRecoder = new WaveLineRecoder(this);

        defaultFileName = new File("def_voice.wav");

        // The asset is copied to a cache file. defVoiceFilePath keeps this path unchanged, while
        // defaultFilePath may later be replaced.
        defVoiceFilePath = defaultFilePath = FileUtil.getAssetsCacheFile(getBaseContext(), defaultFileName.getPath()).getAbsolutePath();
        mHandler = new Handler();


        // One SoundPool with up to 100 streams on the music stream serves all background sounds.
        if (soundPool == null) {
            soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // SoundPool.load is asynchronous, so playback starts here once the sample is
                    // ready. The call plays the last loaded sample at 0.5 volume on each side,
                    // priority 1, loop count 20 (21 plays in all) and rate 1. The stream ID is
                    // kept so that soundPoolStop can end it.
                    soundPoolStreamID = soundPool.play(soundPoolID, 0.5f, 0.5f, 1, 20, 1);
                }
            });
        }


        // Must run after mWaveLineRecoder is created above, because it registers the recorder
        // callbacks on that object.
        initWaveLineRecoder();
    }
    /**
     * Looks up the views and hooks their listeners. The presenter is created before both grids are
     * filled, since it supplies their items, and both grids share one click listener.
     */
    private void initView() {
        advancedView = findViewById(R.id.view_adjust_attribute);
        rcbRecordEffects = findViewById(R.id.bcb_effects_record);
        rcbREC = findViewById(R.id.showREC);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
        btnMale = findViewById(R.id.btn_male);
        btnFemale = findViewById(R.id.btn_female);
        advancedView.setVoiceEffectsProgessListener(this);
        advancedView.setVolumeSeekBarVisibility(false);

        btnFemale.setOnClickListener(this);
        btnMale.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        rcbRecordEffects.setOnClickListener(this);
        timeTextView = findViewById(R.id.tv_voice_effects_time);


        tvSelectedEffectName = findViewById(R.id.tv_selected_effect_name);
        tvSelectedEffectName.setText("原声");
        timeTextView.setText(R.string.cleae_time_count);

        ivSelectedEffectIcon = findViewById(R.id.iv_selected_effects_icon);
        ivSelectedEffectIcon.setImageResource(R.drawable.voice_effects_icon_1);

        ivPlaySoundWave = findViewById(R.id.iv_play_sound_wave);
        Glide.with(this)
                .load(R.drawable.play_sound_wave)
                .placeholder(R.drawable.play_sound_wave)
                .into(ivPlaySoundWave);

        presenter = new VoiceEffectsPresenter(this);
        gridViewLayout = (CommonGridViewLayout) findViewById(R.id.effects_grid_layout);

        for (int i = 0; i < presenter.getGridViewItemSize(); i++) {
            gridViewLayout.addGridView(presenter.getGridViewItem(i));
        }

        gridViewLayout.setGridViewItemClickListener(gridViewItemClickListener);

        backgroundGridViewLayout = (CommonGridViewLayout) findViewById(R.id.background_grid_layout);

        for (int j = 0; j < presenter.getBackgroundGridViewItemSize(); j++) {
            backgroundGridViewLayout.addGridView(presenter.getBackgroundGridViewItem(j));
        }

        // The background grid gets the same listener; the listener tells a background sound from
        // an effect by the item's type.
        backgroundGridViewLayout.setGridViewItemClickListener(gridViewItemClickListener);
    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        // Playback is stopped before the screen is dismissed.
        player.stop();
        dismiss();
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);

        AnalysisReportUtil.postEvent("2004009",
                "点击变声器使用教程按钮");

        UsingTutorialDialog usingTutorialDialog = new UsingTutorialDialog(this);
        usingTutorialDialog.show();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Frees the player and the SoundPool, then deletes processed effect files created on this
        // screen.
        player.release();
        soundPoolRelease();
        AudioFileManager.clearProcessFile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");

        // Request 111 is the ad screen opened from the VIP dialog. Whatever the resultCode, the
        // dialog is shown again, and its button opens the ad screen with startActivity, so that
        // second visit does not come back here.
        if (requestCode == 111) {

            NeedVipDialog needVipDialog = new NeedVipDialog(this,
                    "2004013",
                    "变声器弹窗点击去解锁"
            );

            needVipDialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                @Override
                public void onClickAd(Activity fromActivity) {
                    AnalysisReportUtil.postEvent("2004015",
                            "变声器弹窗点击完成1/2继续观看按钮");
                    // 去看广告解锁
                    Intent intent = new Intent(fromActivity, VoiceEffectsAdActivity.class);
                    startActivity(intent);
                }
            });

            needVipDialog.show();
        }
    }

    /**
     * Shows the chosen effect's name and icon and moves the pitch and tempo sliders to its preset
     * values.
     */
    private void setEffectSeekBar(int tempo, int pitch, String selectedTitle, int drawableResoure){

        tvSelectedEffectName.setText(selectedTitle);
        ivSelectedEffectIcon.setImageResource(drawableResoure);

        advancedView.setPitchSeekBar(pitch);
        advancedView.setTempoSeekBar(tempo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bcb_effects_record:

                // The record button's label is its state: "begin" starts recording, "completed"
                // stops it, and "again" returns to "begin". Each branch compares the current text
                // with those string resources.
                if (rcbRecordEffects.getText().equals(StringUtils.getString(R.string.begin_effect))) {

                    AnalysisReportUtil.postEvent("2004002",
                            "点击开始录音按钮");

                    // Processed files are cleared first; then the cancel step resets the player,
                    // the timer and the recorder, and deletes old recording files before the new
                    // recording starts.
                    AudioFileManager.clearProcessFile();

                    // 开始录音
                    onCancelRecodButtonClick();
                    onStartRecodeButtonClick();

                    presenter.initAllVoiceEffectsAudioFile();

                    // Both gender defaults are reset; the order depends on isCheckMale, so the
                    // default for the currently checked tab is set last.
                    if (isCheckMale) {
                        // 本来是选中状态的。

                        presenter.setDefaultFemaleEffectItemSelected();
                        presenter.setDefaultMaleEffectItemSelected();
                    } else {
                        // 本来是没有选中状态的。
                        presenter.setDefaultMaleEffectItemSelected();
                        presenter.setDefaultFemaleEffectItemSelected();
                    }

                    // 背景音效要清空
                    presenter.setDefaultBackgroundItemSelected();
                    // The background selection is cleared in the presenter's grid state and here,
                    // so later playback is voice-only.
                    currentSelectedBackgroundItem = null;

                } else if (rcbRecordEffects.getText().equals(StringUtils.getString(R.string.record_effects_completed))) {

                    AnalysisReportUtil.postEvent("2004003",
                            "点击点击结束按钮");

                    presenter.initAllVoiceEffectsAudioFile();
                    // onStartRecodeButtonClick finds the recorder running and takes its stop
                    // branch.
                    onStartRecodeButtonClick();
                    rcbREC.setColorNormal(getResources().getColor(R.color.colorNoRecord));

                } else if (rcbRecordEffects.getText().equals(StringUtils.getString(R.string.again_record_effects))) {
                    // 重新录制

                    AnalysisReportUtil.postEvent("2004004",
                            "点击重新录音按钮");

                    // Only resets the timer, playback and button to the "begin" state; the new
                    // recording starts on the next press.
                    timeTextView.setText(R.string.cleae_time_count);
                    player.stop();
                    rcbRecordEffects.setText(R.string.begin_effect);
                    rcbRecordEffects.setColorNormal(getResources().getColor(R.color.colorTheme));
                }
                break;
            case R.id.btn_female: // 女生

                AnalysisReportUtil.postEvent("2004006",
                        "点击变声器女生音效按钮");

                // Shows the effect grid, swaps the tab styles and asks the presenter for the
                // female effect set.
                findViewById(R.id.effects_grid_layout).setVisibility(View.VISIBLE);
                btnFemale.setBackgroundResource(R.drawable.bg_border_radius_17_theme);
                btnMale.setBackgroundResource(R.drawable.bg_border_radius_17_white);

                btnFemale.setTextColor(getResources().getColor(R.color.colorWhite));
                btnMale.setTextColor(getResources().getColor(R.color.colorTheme));

                presenter.updateEffects(true);

                isCheckMale = false;

                break;
            case R.id.btn_male: // 男生

                AnalysisReportUtil.postEvent("2004005",
                        "点击变声器男声音效按钮");

                findViewById(R.id.effects_grid_layout).setVisibility(View.VISIBLE);
                btnMale.setBackgroundResource(R.drawable.bg_border_radius_17_theme);
                btnFemale.setBackgroundResource(R.drawable.bg_border_radius_17_white);

                btnFemale.setTextColor(getResources().getColor(R.color.colorTheme));
                btnMale.setTextColor(getResources().getColor(R.color.colorWhite));

                presenter.updateEffects(false);

                isCheckMale = true;

                break;

            case R.id.btn_save: // 保存

                AnalysisReportUtil.postEvent("2004010",
                        "点击变声器保存音效按钮");

                // Saving needs a recording; the default voice alone cannot be saved.
                if (initialFileName == null) {
                    ToastUtil.show("请先录制音频");
                    return;
                }

                if (currentSelectedBackgroundItem != null) {

                    // With a background, the favorite file name comes from the current voice file
                    // name plus the background title. If it already exists a toast is shown;
                    // otherwise the mix is built first and the result is saved in the callback.
                    String filePath = AudioFileManager.getFavoriteFilePath(AudioFileManager.getBackgroundMixFile(FileUtil.getFileName(currentSelectedAudioFile), currentSelectedBackgroundItem.getTitle()) + AudioFileManager.getDefAudioExtension());
                    if (FileUtil.isFileExistence(filePath)) {
                        ToastUtil.show(R.string.voice_effectd_mix_file_is_already_exist);
                    } else {
                        createMixAudio(currentSelectedBackgroundItem.getTitle(), currentSelectedBackgroundItem.getBackgroundEffectsAudioFile(),
                                new OnMixAudioFinishInterface() {
                                    @Override
                                    public void onSuccess(String mixFile) {
                                        AudioFileManager.saveAudioToFavorite(mixFile);
                                    }
                                });
                    }
                } else {
                    // Without a background, the favorite copy is named after the current voice
                    // file, and an existing copy only produces a toast.
                    String filePath = AudioFileManager.getFavoriteFilePath() + "/" + FileUtil.getFileName(currentSelectedAudioFile) + AudioFileManager.getDefAudioExtension();

                    if (FileUtil.isFileExistence(filePath)) {
                        ToastUtil.show(R.string.voice_effectd_mix_file_is_already_exist);
                    } else {
                        AudioFileManager.saveAudioToFavorite(currentSelectedAudioFile);
                    }
                }

                break;
            case R.id.btn_share: // 分享
                // 分享音频
                // 如果有背景音效

                AnalysisReportUtil.postEvent("2004011",
                        "点击变声器分享按钮");

                // Playback is stopped before the share dialog opens.
                player.stop();
                String filePath = currentSelectedAudioFile;
                if (initialFileName != null) {
                    if (currentSelectedBackgroundItem != null) {
                        // A mix file already produced for this voice and background is shared
                        // directly; otherwise createMixAudio builds it and the dialog opens from
                        // its callback.
                        String mixFile = AudioFileManager.getBackgroundMixFilePath(FileUtil.getFileName(currentSelectedAudioFile), currentSelectedBackgroundItem.getTitle()) + AudioFileManager.getDefAudioExtension();
                        if (FileUtil.isFileExistence(mixFile)){
                            ShareAppVoiceDialog  sendDialog = new ShareAppVoiceDialog(this,mixFile);
                            sendDialog.show();
                        } else {
                            final Activity activity = this;
                            createMixAudio(currentSelectedBackgroundItem.getTitle(), currentSelectedBackgroundItem.getBackgroundEffectsAudioFile(),
                                    new OnMixAudioFinishInterface() {
                                        @Override
                                        public void onSuccess(String mixFile) {
                                            ShareAppVoiceDialog  sendDialog = new ShareAppVoiceDialog(activity,mixFile);
                                            sendDialog.show();
                                        }
                                    });
                        }
                    } else {
                        // A null path means no effect file was ever chosen for the recording.
                        if (filePath == null) {
                            ToastUtil.show("您未选择音效");
                        } else {
                            ShareAppVoiceDialog  sendDialog = new ShareAppVoiceDialog(this,filePath);
                            sendDialog.show();
                        }
                    }
                } else {
                    ToastUtil.show("请先录制音频");
                }

                break;
        }
    }

    //----recorder

    private void initWaveLineRecoder() {

        // The recorder callbacks start and stop the recording timer and play the converted
        // recording.
        mWaveLineRecoder.setOnRecordStateChangeListener(new WaveLineRecoder.OnRecordStateChangeListener() {
            @Override
            public void onStartRecord() {
                startRecodeCount();
            }

            @Override
            public void onStopRecord(File voiceFile) {

                stopRecodeCount();
            }

            @Override
            public void onConvertToWavSucceed(String savePCMFilePath) {

                // 播放
                recodeFileName = initialFileName = mWaveLineRecoder.getRecordFileName();
                // Both names were just set to the recorder's file name, so effects and recognition
                // start from the fresh recording, and the converted file plays back at once.
                player.play(savePCMFilePath);
            }
        });
    }



    /**
     * Starts counting from zero with a single runnable. At 60 ticks it calls forceStopRecord and
     * posts no more ticks, which matches the 60 * 1000 ms maximum given to the recorder.
     */
    private void startRecodeCount() {

        timerNumber = 0;

        if (mTimeTextRunnable == null) {
            mTimeTextRunnable = new Runnable() {
                public void run() {
                    timerNumber++;
                    if (timerNumber >= 60) {
                        forceStopRecord();
                    } else {
                        timeTextView.setText(StringUtil.getStringTime(timerNumber));
                        mHandler.postDelayed(this, 1000);
                    }
                }

            };
            mHandler.postDelayed(mTimeTextRunnable, 0);
        }
    }

    /**
     * The runnable is removed and nulled so that the next startRecodeCount creates and posts a new
     * one.
     */
    private void stopRecodeCount() {
        mHandler.removeCallbacks(mTimeTextRunnable);
        mTimeTextRunnable = null;
    }

    /**
     * Puts the UI into the same "again" state as a manual stop, resets the timer display, then
     * stops the recorder.
     */
    public void forceStopRecord(){

        timerNumber = 0;
        rcbREC.setColorNormal(getResources().getColor(R.color.colorNoRecord));
        timeTextView.setText(StringUtil.getStringTime(0));
        rcbRecordEffects.setText(R.string.again_record_effects);
        rcbRecordEffects.setColorNormal(getResources().getColor(R.color.recordVoice));
        mWaveLineRecoder.stopRecord();
    }

    //--------playsound

    private int soundPoolID;
    private SoundPool soundPool;
    private int soundPoolStreamID;

    /**
     * Stops any looping background stream and marks it as none (0), then loads the new file.
     * Playback itself starts in the load-complete listener set up in onCreate.
     */
    public void soundPoolPlay(String path) {
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
            soundPoolStreamID = 0;
        }
        soundPoolID = soundPool.load(path, 1);
    }

    /**
     * Stops the stream but keeps its ID; only soundPoolPlay and soundPoolRelease reset it to 0.
     */
    public void soundPoolStop() {
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
        }
    }

    /**
     * Stops the stream, then releases the pool and clears the stream ID.
     */
    public void soundPoolRelease() {
        soundPoolStop();
        if (soundPool != null) {
            soundPool.release();
            soundPoolStreamID = 0;
        }
    }

    //--- 录音同步
    private void resetRecordStatus() {
        // Shared reset: playback stopped, counter and display back to zero.
        player.stop();
        timerNumber = 0;
        timeTextView.setText(StringUtil.getStringTime(0));
    }

    // 取消录音。
    private void onCancelRecodButtonClick() {
        resetRecordStatus();
        // The recorder is re-initialised and old recording files are deleted before a new start.
        mWaveLineRecoder.initRecorder();// 初始化录音对象
        AudioFileManager.clearRecodeFile();
    }

    /**
     * Toggles recording. If a permission is missing it returns with no UI change, after
     * isHasPremission has requested it, so the user must press again once it is granted.
     */
    private void onStartRecodeButtonClick() {
        if (!isHasPremission()) {
            return;
        }

        if (!mWaveLineRecoder.isRecording()) {
            rcbRecordEffects.setText(R.string.record_effects_completed);
            rcbRecordEffects.setColorNormal(getResources().getColor(R.color.clickComplete));

            rcbREC.setColorNormal(getResources().getColor(R.color.clickComplete));
            // The 60-second limit matches the 60-tick cut-off in startRecodeCount.
            mWaveLineRecoder.setMaxRecordTime(60 * 1000);
            mWaveLineRecoder.onStartRecord();


            ivPlaySoundWave.setVisibility(View.VISIBLE);
        } else {
            rcbRecordEffects.setText(R.string.again_record_effects);
            rcbRecordEffects.setColorNormal(getResources().getColor(R.color.recordVoice));

            timerNumber = 0;
            timeTextView.setText(StringUtil.getStringTime(0));
            mWaveLineRecoder.stopRecord();

            ivPlaySoundWave.setVisibility(View.GONE);
        }
    }

    private boolean isHasPremission() {
        // Checks two permission codes as PermissionUtil defines them. Each missing one triggers a
        // request and makes the method return false.
        int[] arrPermission = new int[]{8, 0};
        boolean flag = true;
        for (int i = 0; i < arrPermission.length; i++) {
            if (!PermissionUtil.ifHasPermission(this, arrPermission[i])) {
                flag = false;
                // Above API 26 each missing permission is requested on its own; otherwise
                // requestMultiPermissions is called once for each missing code.
                if (Build.VERSION.SDK_INT > 26) {
                    PermissionUtil.requestPermission(this, arrPermission[i], mPermissionGrant);
                } else {
                    PermissionUtil.requestMultiPermissions(this, mPermissionGrant);
                }
            }
        }
        return flag;
    }

    private PermissionUtil.PermissionGrant mPermissionGrant = new PermissionUtil.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (Build.VERSION.SDK_INT >= 23) {}
        }
    };

    //---------process

    private void processAudio(final int tempo, final int pitch, final VoiceEffectItem effectItem) {
        // isMix is true only for a chosen background other than "原声".
        final boolean isMix = currentSelectedBackgroundItem != null && !currentSelectedBackgroundItem.getTitle().equals("原声");
        // A tempo and pitch of 50 each count as the original voice, so nothing is processed.
        // Example: picking an effect preset at 50/50 plays the raw recording, or the default voice
        // with no recording.
        if (pitch == 50 && tempo == 50) {
            // 原声

            if(isMix){
                if(recodeFileName==null){
                    currentSelectedAudioFile = defaultFilePath;
                }else{
                    currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(initialFileName);
                }
                playWithBackground(currentSelectedBackgroundItem);
            }else{
                playAudio(null);
            }
            return;
        }

        // Processing runs for advanced slider items or when the item has no cached output;
        // otherwise the cached file is reused.
        if (effectItem.isAdvancedItem() || effectItem.getEffectsAudioFile() == null) {
            // 高级设置要重新处理。
            // 先找到文件
            AudioProcesser audioProcesser;

            if (recodeFileName == null) {
                // Without a recording, the default_voice string names the input, and the output
                // path is built from it and the effect title.
                audioProcesser = new AudioProcesser(StringUtils.getString(R.string.default_voice), effectItem.getTitle());
            } else {
                audioProcesser = new AudioProcesser(recodeFileName, effectItem.getTitle());
            }

            // Whether to mix is captured when processing starts, so a background chosen during
            // processing does not start a mix; a background cleared meanwhile is not mixed.
            final boolean mixWithBackground = isMix;
            audioProcesser.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
                @Override
                public void onComleted(String outputFilePath) {
                    effectItem.setEffectsAudioFile(outputFilePath);
                    currentSelectedAudioFile = outputFilePath;
                    if (mixWithBackground && currentSelectedBackgroundItem != null) {
                        playWithBackground(currentSelectedBackgroundItem);
                    } else {
                        playAudio(outputFilePath);
                    }
                }
            });

            // Without a recording, defaultFilePath is reset to the default voice before being
            // passed as input, undoing any professional sample that had replaced it.
            if (recodeFileName == null) {
                // 试听一下。
                defaultFilePath = defVoiceFilePath;

                String outFilePath = AudioFileManager.getProcessedFilePath(StringUtils.getString(R.string.default_voice), effectItem.getTitle());
                audioProcesser.processVoice(pitch, tempo, defaultFilePath, outFilePath);
            } else {
                // With a recording, AudioProcesser works out its input and output from the
                // recodeFileName and title it was built with.
                audioProcesser.processVoice(pitch, tempo);
            }
        } else {
            // 找到相应的文件路径
            currentSelectedAudioFile = effectItem.getEffectsAudioFile();
            if (isMix) {
                playWithBackground(currentSelectedBackgroundItem);
            } else {
                playAudio(currentSelectedAudioFile);
            }
        }
    }

    /**
     * A null filePath means "original". That is the default voice when there is no recording, the
     * raw recording when no effect or the "原声" effect is chosen, and otherwise recodeFileName,
     * which may be a synthesised professional file. A non-null path is played as given.
     */
    private void playAudio(String filePath) {
        player.stop();

        if (filePath == null) {
            if(recodeFileName == null){
                currentSelectedAudioFile = defaultFilePath;
            }else {
                if (currentSelectedEffectItem == null || currentSelectedEffectItem.getTitle().equals("原声")){
                    currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(initialFileName);
                }else {
                    currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(recodeFileName);
                }

            }

        } else {
            currentSelectedAudioFile = filePath;
        }
        // The timer is reset so that the elapsed time counts from zero for this playback.
        timerNumber = 0;
        player.play(currentSelectedAudioFile);
    }

    /**
     * Stops the previous loop. "原声" clears the background so the voice plays alone; any other item
     * loads its cached asset as a new loop. A missing voice path falls back to defaultFilePath
     * without a recording, or to the raw recording otherwise.
     */
    private void playWithBackground(VoiceEffectItem effectItem) {
        soundPoolStop();

        if (effectItem.getTitle().equals("原声")) {
            currentSelectedBackgroundItem = null;
        } else {
            String cacheBackgroundFile = FileUtil.getAssetsCacheFile(getBaseContext(), effectItem.getBackgroundEffectsAudioFile()).getAbsolutePath();
            soundPoolPlay(cacheBackgroundFile);
        }

        if( (currentSelectedAudioFile) == null && (initialFileName == null)){
            currentSelectedAudioFile =  defaultFilePath;
        }else if ( (currentSelectedAudioFile) == null){
            if(initialFileName!=null){
                currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(initialFileName);
            }
        }

        player.play(currentSelectedAudioFile);
    }

    /**
     * 混音。
     */
    private void createMixAudio(String title, String backgroundFileName, final OnMixAudioFinishInterface interface2) {

        String cacheBackgroundFile = FileUtil.getAssetsCacheFile(getBaseContext(), backgroundFileName).getAbsolutePath();
        String mixPcmFileName = AudioFileManager.getBackgroundMixFilePath(FileUtil.getFileName(currentSelectedAudioFile), title);
        AudioMixTask task = new AudioMixTask(mixPcmFileName, currentSelectedAudioFile, cacheBackgroundFile);

        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(final String s) {
                if (s != null) {
                    currentMixBackgroundAudioFile = s;
                    ToastUtil.closeLoadingToast();
                    interface2.onSuccess(s);
                }
            }

            @Override
            public void onFailed(Exception ex) {
                ToastUtil.closeLoadingToast();
                ToastUtil.show(ex.getMessage());
            }
        });
        ThreadPoolFactory.getThreadPool().execute(task);
    }


    /**
     * The advanced item is created lazily and retitled with the current pitch and tempo, so each
     * slider combination gets its own processed output. For example, pitch 60 and tempo 40 give
     * "advanced6040".
     */
    @Override
    public void onTempoChange(int progress) {

        if (currentAdvancedItem == null){
            currentAdvancedItem = new VoiceEffectItem("advanced",
                    advancedView.getPitchVale(), advancedView.getTempoValue());
        }

        currentAdvancedItem.setTitle("advanced"
                + advancedView.getPitchVale() + "" + advancedView.getTempoValue());
        // The new progress is passed as tempo, and pitch is read from the view.
        processAudio(progress, advancedView.getPitchVale(), currentAdvancedItem);
    }

    @Override
    public void onPitchChange(int progress) {

        if (currentAdvancedItem == null){
            currentAdvancedItem = new VoiceEffectItem("advanced",
                    advancedView.getPitchVale(), advancedView.getTempoValue());
        }

        currentAdvancedItem.setTitle("advanced"
                + advancedView.getPitchVale() + "" + advancedView.getTempoValue());
        // Same as onTempoChange, with the new progress passed as pitch and tempo read from the
        // view.
        processAudio(advancedView.getTempoValue(), progress, currentAdvancedItem);
    }

    @Override
    public void onVolumeChange(int progress) {

    }

    /**
     * Saves the current slider values as a custom effect with the gender and icon of the selected
     * effect, under a name the presenter suggests. A name that already exists for that gender is
     * rejected with a toast.
     */
    @Override
    public void onSaveButtonClick(View view) {

        if (currentSelectedEffectItem == null) {
            ToastUtil.show("请您选择一个音效~");
            return;
        }

        String saveName = presenter.getDefaultEffectName(currentSelectedEffectItem.getTitle());

        SaveAdjustmentEffectDialog saveAdjustmentEffectDialog = new SaveAdjustmentEffectDialog(this, saveName);
        saveAdjustmentEffectDialog.setListener(new SaveAdjustmentEffectDialog.OnSaveAdjustmentEffectsListener() {
            @Override
            public void onClickSave(String saveName) {

                VoiceEffectItem effectItem = new VoiceEffectItem(saveName, currentSelectedEffectItem.getEffectsIconId(),
                        advancedView.getPitchVale(), advancedView.getTempoValue(), currentSelectedEffectItem.isMale());

                if (presenter.detectFinalNameDistinct(saveName, currentSelectedEffectItem.isMale())) {

                    presenter.saveGenderDistinctCustomerItem(effectItem, currentSelectedEffectItem.isMale());
                } else {
                    ToastUtil.show("名字重复，请重新填写!");
                }
            }
        });

        saveAdjustmentEffectDialog.show();
    }



    /**
     * Callback that createMixAudio uses to hand the finished mix file to save or share.
     */
    private interface OnMixAudioFinishInterface {
        void onSuccess(String mixFile);
    }

}
