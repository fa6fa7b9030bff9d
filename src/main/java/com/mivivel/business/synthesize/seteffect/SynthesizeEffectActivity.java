/*
 * Turns the text passed in the "syn" extra into speech with a chosen voice effect, plays it, and
 * lets the user tune tempo, pitch and volume, then save or share the result. Tapping an effect
 * replaces selectedItem, starts a SynthesizeTask on the shared thread pool and blocks further taps
 * through canSelect until the task reports back. Finished audio either plays directly or goes
 * through processAudio, whose output also plays. audioPlay records the played file in
 * processedAudioPath, which Save and Share use. Locked effects go through NeedVipDialog and
 * SynthesizeEffectAdActivity, linked by request codes 222 and 223 and the static
 * NeedVipDialog.step.
 */
package com.mivivel.business.synthesize.seteffect;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseCallBack;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectsAdapter;
import com.mivivel.business.effects.VoiceEffectsAdvancedView;
import com.mivivel.business.synthesize.SynthesizeTask;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.dialog.SaveAdjustmentEffectDialog;
import com.mivivel.dialog.SaveEffectNameDialog;
import com.mivivel.dialog.ShareAppVoiceDialog;
import com.mivivel.dialog.TakeVipSuccessDialog;
import com.mivivel.dialog.UsingTutorialDialog;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.AudioUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.button.RoundCornerButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音合成界面，设置音效播放页面
 */
public class SynthesizeEffectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VoiceEffectsAdvancedView.OnVoiceEffectsProgessListener {
    private String nowPosition = "0";
    private RoundCornerButton rcbSave;
    private RoundCornerButton rcbShare;
    private VoiceEffectsAdvancedView advancedView;
    private GridView gvSynthesize;
    private ImageView ivSelectedEffectIcon;
    private ImageView ivPlaySoundWave;
    private TextView tvSelectedEffectName;
    /**
     * Effect whose synthesized file and title processAudio, Save and the custom-effect dialog
     * read; it is replaced only by an accepted grid tap.
     */
    private ProfessionVoiceEffectItem selectedItem;
    private RecyclerView synthesizeView;
    private VoiceEffectsAdapter adapter;
    private AudioPlayer audioPlayer;
    /**
     * Last file passed to audioPlay, either raw synthesis or processed output; it stays null until
     * something has played, and Save and Share both use it.
     */
    private String processedAudioPath;
    /**
     * Created only just before the ad screen is launched with request code 223, and shown when
     * that request returns.
     */
    private TakeVipSuccessDialog successDialog;
    private boolean canSelect = true;//合成进行中时为false，禁止选择音效

    private SynthesizeEffectPresenter presenter;

    /**
     * Text to synthesize, read from the "syn" intent extra; when it is null or empty, synthesize
     * does nothing.
     */
    private String synthesizeStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synthesize_effect);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.home_tab_title_05);
        setRightButton(ResourceHelper.getString(R.string.use_tutorial));



        presenter = new SynthesizeEffectPresenter();
        synthesizeStr = (String) getIntent().getExtras().get("syn");
        // Synthesizes the text with effect id "0" as a preset, so the first result plays directly
        // without processing.
        synthesize("0", false);

        audioPlayer = new AudioPlayer();
        // The sound-wave image is visible only while the player is running.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                ivPlaySoundWave.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(boolean byControlPlay) {
                ivPlaySoundWave.setVisibility(View.INVISIBLE);

            }
        });

        selectedItem = presenter.getAdvanceItem();

        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the effect grid once the user info request calls back, so items reflect the
        // refreshed user data.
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
        adapter = new VoiceEffectsAdapter(this, presenter.getSynthesizeList(), effectListener);
        synthesizeView = findViewById(R.id.rv_synthesize);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);

        synthesizeView.setLayoutManager(gridLayoutManager);
        synthesizeView.setAdapter(adapter);
        synthesizeView.setNestedScrollingEnabled(false);

        tvSelectedEffectName = findViewById(R.id.tv_selected_effect_name);
        tvSelectedEffectName.setText(R.string.voice_effect_title_ordinary_female_voice);
        ivSelectedEffectIcon = findViewById(R.id.iv_selected_effects_icon);
        ivSelectedEffectIcon.setImageResource(R.drawable.ic_synthesize_01);
        ivPlaySoundWave = findViewById(R.id.iv_synthesize_dynamic_icon);
        Glide.with(this).load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(ivPlaySoundWave);
        advancedView = findViewById(R.id.view_synthesize_adjust_attribute);
        advancedView.setVolumeSeekBarVisibility(false);
        advancedView.setVoiceEffectsProgessListener(this);


        rcbSave = findViewById(R.id.rcb_save);
        rcbShare = findViewById(R.id.rcb_share);
        rcbShare.setOnClickListener(this);
        rcbSave.setOnClickListener(this);

    }

    private void setSynthesizeSeekBar(int tempo, int pitch, int volume, String name, int selectedIcon){
        // A volume of 0 is treated as unset and shown at the midpoint of 50; the shown callers
        // always pass 50.
        if (volume == 0){
            advancedView.setVolumeSeekBar(50);
        } else {
            advancedView.setVolumeSeekBar(volume);
        }

        advancedView.setTempoSeekBar(tempo);
        advancedView.setPitchSeekBar(pitch);
        tvSelectedEffectName.setText(name);
        ivSelectedEffectIcon.setImageResource(selectedIcon);
    }
    @Override
    protected void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        UsingTutorialDialog usingTutorialDialog = new UsingTutorialDialog(this);
        usingTutorialDialog.show();
    }

    //返回键
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
        // Releases the player and clears the effect paths the presenter stored through the
        // adapter, so nothing is kept after leaving.
        audioPlayer.release();
        //清除暂存的状态
        presenter.setEffectPathNull(adapter);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.rcb_save:
                //保存
                AnalysisReportUtil.postEvent("2005008", "点击保存音效按钮");
                // Saves whatever processedAudioPath currently holds, which is the last audio
                // played.
                renameSaveFavorite(processedAudioPath);

                break;
            case R.id.rcb_share:
                //分享
                AnalysisReportUtil.postEvent("2005009", "点击分享按钮");

                // Playback is stopped before the share dialog opens on the same file.
                audioPlayer.stop();
                ShareAppVoiceDialog shareAppVoiceDialog = new ShareAppVoiceDialog(this, processedAudioPath);
                shareAppVoiceDialog.show();
                break;
        }
    }

    /**
     * 重命名保存
     */
    private void renameSaveFavorite(final String filePath){





        // Nothing happens until an effect item exists, because the output name depends on whether
        // selectedItem is a custom effect.
        if (presenter == null || selectedItem == null){
            return;
        }


        final SaveEffectNameDialog saveEffectNameDialog = new SaveEffectNameDialog(this);
        saveEffectNameDialog.setListener(new SaveEffectNameDialog.onFavoriteNameListener() {
            @Override
            public void onYes(String outPutFile) {
                // The presenter builds the target path from the typed name; a null result aborts
                // and leaves the dialog open.
                String outPutFilePath = presenter.confirmRenameFile(outPutFile, selectedItem.isAdd());
                if (outPutFilePath == null) {
                    return;
                }

                // The played file is copied rather than moved, so the source stays available for
                // later playback and sharing.
                boolean isCopy = FileUtils.copy(filePath, outPutFilePath);
                if (isCopy) {
                    AudioFileManager.saveAudioToFavorite(outPutFilePath);

                    saveEffectNameDialog.dismiss();
                } else {
                    ToastUtil.show(StringUtils.getString(R.string.toast_rename_error));
                    saveEffectNameDialog.dismiss();
                }
            }
        });
        saveEffectNameDialog.show();

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes come from getNeedVipListener; 222 reopens the VIP dialog with first set to
        // false, so the next ad can take the success path once step reaches 3.
        if (requestCode == 222) {
            NeedVipDialog needVipDialog = new NeedVipDialog(this, "2005005", "点击解锁会员音效按钮");
            needVipDialog.setListener(getNeedVipListener(false));
            needVipDialog.show();
        } else if (requestCode == 223) {
            successDialog.show();
        }
    }
    /**
     * The first flag separates the dialog opened by tapping a locked effect (true) from the one
     * reopened after an ad (false). Trace: tap a locked effect, and the ad launches with 222; each
     * closed ad raises step by one until it reaches 3; the reopened dialog then launches with 223
     * and prepares successDialog.
     */
    private NeedVipDialog.OnNeedVipDialogListener getNeedVipListener(final boolean first){
        NeedVipDialog.OnNeedVipDialogListener listener = new NeedVipDialog.OnNeedVipDialogListener() {
            @Override
            public void onClickAd(Activity activity) {
                JSONObject params = new JSONObject();
                try {
                    params.put("count", String.valueOf(NeedVipDialog.step));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisReportUtil.postEvent("2005006", "点击免费领取会员按钮", params);
                // 看激励广告领取会员，第3步时准备领取成功弹窗
                Intent intent = new Intent(activity, SynthesizeEffectAdActivity.class);
                if (NeedVipDialog.step == 3 && !first){
                    successDialog = new TakeVipSuccessDialog(SynthesizeEffectActivity.this);
                    startActivityForResult(intent, 223, new Bundle());

                } else {
                    startActivityForResult(intent, 222, new Bundle());
                }

            }

            @Override
            public void onClickCancel(Activity activity) {

            }

            @Override
            public void onClickClose() {
                AnalysisReportUtil.postEvent("2005011", "领会员弹窗关闭按钮");
            }
        };
        return listener;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
    }

    private VoiceEffectsAdapter.OnVoiceEffectListener effectListener = new VoiceEffectsAdapter.OnVoiceEffectListener() {
        @Override
        public boolean onChildClick(RecyclerView parent, View view, int position, BaseVoiceEffectItem data) {
            // While synthesis is running, taps are refused with a toast and false is returned, so
            // selectedItem and the sliders stay unchanged.
            if (!canSelect){
                ToastUtil.closeLoadingToast();
                ToastUtil.show(com.blankj.utilcode.util.StringUtils.getString(R.string.toast_professional_too_fast));
                return false;
            }

            // Sliders are reset and the current playback is stopped before any check, so even a
            // rejected tap halts the audio.
            advancedView.refreshSeekLayout();

            audioPlayer.stop();

            //埋点创建转换点击
            AnalysisReportUtil.postEvent("2005003", "文字换语音点击每个音效按钮");

            final ProfessionVoiceEffectItem item = (ProfessionVoiceEffectItem) data;



            if (data.isNeedVipUnlocked()) {
                //埋点创建转换需vip解锁弹窗
                AnalysisReportUtil.postEvent("2005004", "文字转语音点击会员音效弹窗");
                NeedVipDialog needVipDialog = new NeedVipDialog(SynthesizeEffectActivity.this, "2005005", "点击解锁会员音效按钮");
                needVipDialog.setListener(getNeedVipListener(true));
                needVipDialog.show();
                return false;
            } else {

                // An APN type of 0 is treated as offline, and the tap is rejected before any
                // synthesis starts.
                if (NetWork.getAPNType() == 0) {
                    ToastUtil.show(R.string.voice_effects_toast_net_error);
                    return false;
                } else {
                    // selectedItem is replaced only once the tap passes the VIP and network checks,
                    // so a rejected tap leaves Save and processAudio on the effect heard before.
                    // Custom (added) items keep their saved tempo and pitch. Presets are reset to
                    // 50/50, the neutral slider position.
                    if (item.isAdd()){
                        selectedItem = new ProfessionVoiceEffectItem(data.getTitle(), data.getEffectsIconId(), data.getDefaultEffectsFile(), false, false, data.getProfessionalId(), item.getEffectsTempo(), item.getEffectsPitch(), item.isAdd());
                    } else {
                        selectedItem = new ProfessionVoiceEffectItem(data.getTitle(), data.getEffectsIconId(), data.getDefaultEffectsFile(), false, false, data.getProfessionalId(), 50, 50, item.isAdd());
                    }

                    // The effect's professional id, turned into a string, selects the voice; isAdd
                    // decides whether the result plays raw or is first reprocessed with the saved
                    // tempo and pitch.
                    synthesize(String.valueOf(item.getProfessionalId()), item.isAdd());

                    if (!item.isAdd()) {
                        setSynthesizeSeekBar(50, 50, 50, item.getTitle(), item.getEffectsIconId());
                    } else {
                        setSynthesizeSeekBar(data.getEffectsTempo(), data.getEffectsPitch(), 50,  data.getTitle(), data.getEffectsIconId());

                    }
                    return true;
                }

            }
        }

    };

    @Override
    public void onTempoChange(int tempo) {
        // Each slider change reprocesses the current synthesized file, using the new value
        // together with the other sliders' current values.
        processAudio(tempo, advancedView.getPitchVale(), advancedView.getVolumeValue());
    }

    @Override
    public void onPitchChange(int pitch) {
        processAudio(advancedView.getTempoValue(), pitch, advancedView.getVolumeValue());
    }

    @Override
    public void onVolumeChange(int volume) {
        int maxVolume = AudioUtil.getMaxVolume();
        // The percentage is scaled to the device maximum and truncated, so volume 50 with a
        // maximum of 15 gives 7.5, which becomes 7.
        int currentVolume = (int)(maxVolume * volume * 0.01);
        AudioUtil.setVolume(currentVolume, 4);
    }

    @Override
    public void onSaveButtonClick(View view) {
        // Proposes a default name based on the current effect's title, which the user can edit in
        // the dialog.
        String name = presenter.provideDefaultName(selectedItem.getTitle());
        SaveAdjustmentEffectDialog saveAdjustmentEffectDialog = new SaveAdjustmentEffectDialog(this, name);
        saveAdjustmentEffectDialog.setListener(new SaveAdjustmentEffectDialog.OnSaveAdjustmentEffectsListener() {
            @Override
            public void onClickSave(String effectsName) {
                // The custom item keeps the current effect's icon and professional id, stores the
                // current slider tempo and pitch, has an empty default file and is marked as
                // added.
                ProfessionVoiceEffectItem customerItem = new ProfessionVoiceEffectItem(effectsName, selectedItem.getEffectsIconId(), "", false, false, selectedItem.getProfessionalId(),advancedView.getTempoValue(), advancedView.getPitchVale(), true);
                //检验名字是否不同
                boolean nameDistinct = presenter.detectFinalNameDistinct(effectsName);
                // A name that already exists is rejected with a toast, and nothing is added.
                if (nameDistinct){
                    presenter.addSynthesizeCustomerItem(customerItem, adapter);


                } else {
                    ToastUtil.show(R.string.voice_effects_toast_has_name);
                }
            }
        });
        saveAdjustmentEffectDialog.show();
    }






    private void synthesize(String professionId, boolean isAdd) {

        // When there is no text, nothing is synthesized and canSelect stays as it was.
        if (synthesizeStr != null && synthesizeStr.length() > 0) {
            canSelect = false;

            SynthesizeTask synthesizeTask = new SynthesizeTask(presenter.getBaseName(), professionId, synthesizeStr, false);
            synthesizeTask.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String audioPath) {
                    // canSelect is reset and the loading toast closed only when the callback
                    // carries a path; onFailed resets both as well and shows the exception
                    // message.
                    if (audioPath != null) {

                        canSelect = true;

                        ToastUtil.closeLoadingToast();
                        selectedItem.setEffectsAudioFile(audioPath);

                        if (!isAdd){

                            audioPlay(audioPath);
                        } else {
                            // Custom effects are played only after processAudio applies their
                            // stored tempo and pitch, and the volume from the slider.
                            processAudio(selectedItem.getEffectsTempo(), selectedItem.getEffectsPitch(), advancedView.getVolumeValue());

                        }
                    }
                }

                @Override
                public void onFailed(Exception e) {

                    canSelect = true;

                    ToastUtil.closeLoadingToast();
                    ToastUtil.show(e.getMessage());
                }
            });

            // The loading toast is shown after the task is queued; without a network it shows the
            // network error text instead of the progress text.
            ThreadPoolFactory.getThreadPool().execute(synthesizeTask);
            if (NetWork.getAPNType() == 0) {

                ToastUtil.showLoadingToast(ResourceHelper.getString(R.string.voice_effects_toast_net_error));
            } else {
                ToastUtil.showLoadingToast(ResourceHelper.getString(R.string.voice_effects_toast_compositing));
            }

        }

    }

    private void audioPlay(String audioPath){

        // 时长按44字节文件头、每秒32000字节估算
        Log.e("y", "audio duration: " + (FileUtils.getLength(audioPath) - 44L) / 32000L);

        audioPlayer.play(audioPath);

        processedAudioPath = audioPath;

    }

    /**
     * 调整语音参数
     *
     * @param tempo 节奏
     * @param pitch 音高
     * @param volume 音量
     */
    private void processAudio(int tempo, int pitch, int volume) {
        if (selectedItem == null){
            return;
        }

        // The processor is keyed by the synthesized file's name without its extension and by the
        // effect title; selectedItem must already hold an audio file from synthesize.
        AudioProcesser audioProcesser = new AudioProcesser(FileUtils.getFileNameNoExtension(selectedItem.getEffectsAudioFile()), selectedItem.getTitle());
        audioProcesser.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
            @Override
            public void onComleted(String outputFilePath) {
                //所有音效变化后的播放
                audioPlay(outputFilePath);
            }
        });

        int maxVolume = AudioUtil.getMaxVolume();
        int currentVolume = (int)(maxVolume * volume * 0.01);
        // The system volume is set before processing, using the same percentage scaling as
        // onVolumeChange.
        AudioUtil.setVolume(currentVolume, 4);
        audioProcesser.processVoice(pitch, tempo);
    }



}
