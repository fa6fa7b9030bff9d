/*
 * Reuses the voice effects screen as a step in a dubbing flow. It hides the save, share and
 * advanced controls, shows a single complete button, and hands the processed clip back to the
 * caller. Tapping complete either asks for a name first in self-made mode or saves directly.
 * saveVoice mixes in the selected background if there is one, copies the result into the dub
 * folder, and convertWavToMp3 turns it into MP3. On success back() packs the path, index and
 * optional title into a result intent and finishes the activity.
 */
package com.mivivel.business.dub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectsActivity;
import com.mivivel.dialog.ConvertLoadingDialog;
import com.mivivel.dialog.SaveNameDialog;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.TextViewUtil;
import com.mivivel.utils.ToastUtil;

import java.io.File;

public class DubEffectActivity extends VoiceEffectsActivity {

    private TextView tvComplete;
    private boolean isSelfMade;
    private int convertId;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitle(R.string.made_voice_activity_title);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // This flag picks the target folders, the naming dialog, the title extra and the
            // result code.
            isSelfMade = bundle.getBoolean("isSelfMade");
            if (isSelfMade){
                // Read only in self-made mode and otherwise left at 0; a nonzero value selects a
                // separate result code in back().
                convertId = bundle.getInt("voiceId");
            }
            // Echoed unchanged in the result so the caller can tell which item this clip belongs
            // to.
            index = bundle.getInt("index");
        }

        btnSave.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        advancedView.setVisibility(View.GONE);

        tvComplete = findViewById(R.id.tv_complete);
        tvComplete.setVisibility(View.VISIBLE);
        tvComplete.setOnClickListener(this::onClick);

        // Overrides the recording limit inherited from the voice effects screen.
        limitRecordTime = 20;
    }

    private SaveNameDialog saveNameDialog;

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        super.onClick(v);
        // The base click handling runs before this guard, so only the complete action here is
        // debounced.
        if (TextViewUtil.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.tv_complete) {
            // A null initialFileName means nothing has been recorded yet.
            if (initialFileName == null) {
                ToastUtil.show(R.string.voice_effects_toast_first_do);
                return;
            }
            if (isSelfMade){
                // 弹出二次弹窗
                saveNameDialog = new SaveNameDialog(this, StringUtils.getString(R.string.slefmade_savename_dialog_confirm) ,StringUtils.getString(R.string.slefmade_savename_dialog_cancle), StringUtils.getString(R.string.slefmade_savename_dialog_confirm), 20, R.string.savename_limit_count);
                saveNameDialog.setListener(saveNameListener);
                saveNameDialog.show();
            }else {
                // The empty name is harmless because back() adds a title only in self-made mode.
                saveVoice("");
            }
        }
    }

    private String handleBackgroundPath(String fileName){
        return isSelfMade ? AudioFileManager.getSelfMadeFilePath(fileName) : AudioFileManager.getAcceptOrderFilePath(fileName);
    }

    private String handleSavePath(){
        return isSelfMade ? AudioFileManager.getSelfMadeFilePath() : AudioFileManager.getAcceptOrderFilePath();
    }

    private void saveVoice(String fileName){
        // Checked again because the naming dialog's confirm calls this method directly.
        if(initialFileName == null){
            ToastUtil.show(R.string.voice_effects_toast_first_do);
            return;
        }

        BaseVoiceEffectItem item = mPresenter.getBackgroundItemIn(backgroundSelectedPosition);

        // Position 0 means no background, so the recording is converted without mixing.
        if(backgroundSelectedPosition != 0){
            // The mix name combines the current file name with the background title and the
            // default extension. An existing file stops the save with a toast instead of being
            // overwritten.
            String path = handleBackgroundPath(AudioFileManager.getBackgroundMixFile(FileUtil.getFileName(currentSelectedAudioFile), item.getTitle() + AudioFileManager.getDefAudioExtension()));
            if(FileUtil.isFileExistence(path)){
                ToastUtil.show(R.string.voice_effectd_mix_file_is_already_exist);
            }else{
                // Mixing runs asynchronously; conversion starts only from its success callback.
                createMixAudio(item.getTitle(), item.getDefaultEffectsFile(), new OnMixAudioFinishInterface() {
                    @Override
                    public void onSuccess(String path) {
                        // 转化wav to mp3
                        convertWavToMp3(AudioFileManager.saveAudioToDub(path, isSelfMade), fileName);
                    }
                });
            }
        }else{
            // Without a background, the expected output is the save folder plus "/" plus the
            // current file name plus the default extension.
            String path = handleSavePath() + "/" + FileUtil.getFileName(currentSelectedAudioFile) + AudioFileManager.getDefAudioExtension();
            if(FileUtil.isFileExistence(path)){
                ToastUtil.show(R.string.voice_effectd_mix_file_is_already_exist);
            }else{
                // 转化wav to mp3
                convertWavToMp3(AudioFileManager.saveAudioToDub(currentSelectedAudioFile, isSelfMade), fileName);
            }
        }
    }

    private void convertWavToMp3(String mixFilePath, String fileName) {
        // The loading dialog stays up during conversion and is dismissed in both the success and
        // the failure callback.
        ConvertLoadingDialog dialog = new ConvertLoadingDialog(this);
        dialog.show();
        File mixFileWav = new File(mixFilePath);
        File file = mixFileWav; // 输入文件，wav文件
        IConvertCallback callback = new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                back(convertedFile.getAbsolutePath(), fileName);
                // The naming dialog is closed only on success, so it stays open for another try
                // after a failed conversion.
                if (saveNameDialog != null && saveNameDialog.isShowing()) {
                    saveNameDialog.dismiss();
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(Exception error) {
                ToastUtil.show(StringUtils.getString(R.string.toast_convert_error));
                dialog.dismiss();
            }
        };
        AndroidAudioConverter.with(this)
                .setFile(file)
                .setFormat(AudioFormat.MP3) //mp3
                .setCallback(callback)
                .convert();
    }

    private SaveNameDialog.OnSaveNameListener saveNameListener = new SaveNameDialog.OnSaveNameListener() {
        @Override
        public void confirm(String etContent) {
            saveVoice(etContent);
        }

        @Override
        public void cancel() {
            saveNameDialog.dismiss();
        }
    };

    private void back(String path, String fileName){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", path);
        bundle.putInt("index", index);
        if (isSelfMade){
            bundle.putString("title", fileName);
        }
        intent.putExtras(bundle);
        // A nonzero convertId takes priority; otherwise the code depends only on self-made mode.
        if (convertId != 0) {
            intent.putExtra("voiceId", convertId);
            setResult(24843, intent);
        }else {
            setResult(isSelfMade ? 21007 : 1356, intent);
        }
        finish();
    }
}
