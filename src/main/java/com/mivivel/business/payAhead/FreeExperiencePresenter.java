/*
 * Runs voice-change processing for the free trial and asks for audio and storage permissions.
 * processAudio picks a source: the recording named by dstName if that file exists, otherwise the
 * effect's default asset from the cache. A default asset in mp3 is first decoded to PCM and
 * written as wav, and then processAudio runs again with the item pointing at the wav file. Output
 * is cached under a name built from dstName, the sounder position and the seek position, so a
 * repeated request with the same settings returns the existing file. requestPermission reports
 * back through a Message, with what = 0 on the first grant and 1 on each denial.
 */
package com.mivivel.business.payAhead;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.base.BaseCallBack;
import com.mivivel.base.BasePresenter;
import com.mivivel.base.Message;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.audio.TransPCMHandler;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.utils.AudioPCMConvertUtils;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.PermissionUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

/**
 * 操作处理类
 * 变声处理
 * 相关权限请求
 */
public class FreeExperiencePresenter implements BasePresenter {

    //权限请求相关
    private RxErrorHandler mErrorHandler;
    /**
     * Both this and the error handler are used only by requestPermission.
     */
    private RxPermissions mRxPermissions;
    /**
     * Keeps the grant from being reported more than once for each presenter.
     */
    private boolean isShowTip = false;


    //默认体验音效
    private ArrayList<VoiceEffectItem> defFreeVoiceItems = new ArrayList<VoiceEffectItem>() {
        {
            // Both preset effects take the default_voice string as their third argument.
            add(new VoiceEffectItem(R.string.voice_effect_title_young_women, R.drawable.voice_effects_icon_11, StringUtils.getString(R.string.default_voice), true, false, 45, 75));
            add(new VoiceEffectItem(R.string.voice_effect_title_literary_man, R.drawable.voice_effects_icon_3, StringUtils.getString(R.string.default_voice), false, true, 40, 20));
        }
    };


    /**
     * 构造
     */
    public FreeExperiencePresenter(Context context, RxPermissions rxPermissions) {
        mErrorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean isCheckNetwork = t instanceof UnknownHostException;

                    }
                })
                .build();

        mRxPermissions = rxPermissions;
    }

    /**
     * 获取一组默认声音
     */
    public ArrayList<VoiceEffectItem> getDefFreeVoiceItems() {
        // Returns the presenter's own list, so changes a caller makes are seen here too.
        return defFreeVoiceItems;
    }

    /**
     * 处理变声操作
     */
    public void processAudio(int sounderViewPosition, int seekBarPos, String dstName, VoiceEffectItem item, AudioProcesser.OnProcessCompletedListener localCallBack) {

        //判断是否有录音文件，没有的话只能使用默认数据进行体验
        String assetName = "";
        // A recording is used when a name is given. If its file is missing, the default asset is
        // used instead, and this branch does no mp3 conversion.
        if (dstName != null && !dstName.isEmpty()) {
            assetName = AudioFileManager.getRecodeFilePathWithExtension(dstName);
            //判断assetName文件是不是存在，不存在，读取默认的数据
            if (!FileUtils.isFileExists(assetName)) {
                assetName = FileUtil.getAssetsCacheFile(MainApplication.getInstance().getBaseContext(), item.getDefaultEffectsFile()).getAbsolutePath();
            }
        } else {
            assetName = FileUtil.getAssetsCacheFile(MainApplication.getInstance().getBaseContext(), item.getDefaultEffectsFile()).getAbsolutePath();
            if (FileUtils.getFileExtension(assetName).equals("mp3")) {
                final String wavFilePath = FileUtils.getFileByPath(assetName) + FileUtils.getFileNameNoExtension(assetName) + ".wav";
                handleMp3ConvertWav(assetName, wavFilePath, new BaseCallBack() {
                    @Override
                    public void onCallBack() {
                        // Points the item at the wav name so that, on the rerun, the cached path
                        // no longer ends in mp3 and the conversion branch is skipped.
                        item.setDefaultEffectsFile(FileUtils.getFileName(wavFilePath));
                        processAudio(sounderViewPosition, seekBarPos, dstName, item, localCallBack);
                    }
                });
                // Returns here because the work goes on in the conversion callback, which calls
                // processAudio again.
                return;
            }
        }

        //1, 生成变声后文件名称
        String processedFileName = (dstName == null ? "tmp" : dstName) + sounderViewPosition + "_" + seekBarPos;
        // The effect title is also part of the path, so the same settings under different effects
        // do not clash.
        String processedFilePath = AudioFileManager.getProcessedFilePath(processedFileName, item.getTitle());

        //判断改音效文件是否存在，有的话，直接返回存在的文件，不存在的话，在进行生成操作
        if (FileUtils.isFileExists(processedFilePath)) {
            // On a cache hit the listener is called at once, on the caller's thread.
            localCallBack.onComleted(processedFilePath);
        } else {
            //2, 变声处理
            AudioProcesser audioProcesser = new AudioProcesser(dstName, item.getTitle());
            audioProcesser.setCompletedListener(localCallBack);
            audioProcesser.processVoice(seekBarPos, sounderViewPosition, assetName, processedFilePath);
        }
    }


    /**
     * 注册权限
     */
    public void requestPermission(final Message msg) {
        // Asks for RECORD_AUDIO and WRITE_EXTERNAL_STORAGE in one request.
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                // Only the first grant is passed on. Later grants send nothing.
                if (isShowTip == false) {
                    isShowTip = true;
                    msg.what = 0;
                    msg.handleMessageToTarget();
                }
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                // Each denial is passed on with what = 1.
                msg.what = 1;
                msg.handleMessageToTarget();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
            }
        }, mRxPermissions, mErrorHandler, "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
    }


    /**
     * 将mp3文件的数据转换为wav文件
     */
    private void handleMp3ConvertWav(String mp3FilePath, String wavFilePath, BaseCallBack callBack) {

        // Every conversion writes to the same intermediate PCM path.
        String tempPCMPath = AudioFileManager.getProcessedPcmFilePath("mp3topcm", "");
        final boolean[] success = {false};
        TransPCMHandler pcmHandler = new TransPCMHandler(mp3FilePath, tempPCMPath);
        pcmHandler.setListener(new TransPCMHandler.OnProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int maxProgress, int progress) {

            }

            @Override
            public void onSuccess() {
                //将pcm 转换 wav
                AudioPCMConvertUtils.converPcmToWav(tempPCMPath, wavFilePath, true);

                callBack.onCallBack();

            }

            @Override
            public void onFail() {

            }
        });
        // The listener is attached before start so no event is missed.
        pcmHandler.start();
    }
}
