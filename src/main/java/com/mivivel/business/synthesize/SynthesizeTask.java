/*
 * Turns a text string into a WAV file with the Baidu online speech synthesizer, keeping the raw
 * PCM output as a cache named by base name and speaker. execute() either converts an already
 * cached PCM file straight away, or configures the shared SpeechSynthesizer singleton with
 * credentials from ConfigInfo and starts synthesis with this object as its listener. The listener
 * callbacks then run in order: open the PCM file on start, append each audio chunk, then flush and
 * convert it to WAV in the recording directory on finish. Results reach the caller through
 * handleCallback, as a path or as null with an exception. The buffered stream field is the state
 * shared between callbacks, so onSynthesizeStart must run before any data arrives.
 */
package com.mivivel.business.synthesize;

import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.AudioPCMConvertUtils;
import com.mivivel.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SynthesizeTask extends TaskStatus implements SpeechSynthesizerListener, SynthesizeHandlerConstant {

    private String synthesizeStr;
    private String baseName = "";
    /**
     * The PCM cache lives in the app's external download path, while converted WAV files go to
     * AudioFileManager.getRecodeDir().
     */
    private String destDir = PathUtils.getExternalAppDownloadPath();
    private File ttsFile;
    private String speaker;
    private FileOutputStream ttsFileOutputStream;
    /**
     * Opened in onSynthesizeStart and written by every data chunk; close() sets it back to null.
     */
    private BufferedOutputStream ttsFileBufferedOutputStream;
    private static final String TAG = "SpeechTask";

    /**
     * True makes execute() call speak() instead of synthesize(); both report back through this
     * listener.
     */
    private boolean isNeedSpeak;

    public SynthesizeTask(String baseName, String speaker, String synthesizeStr, boolean isNeedSpeak) {
        this.baseName = baseName;
        this.speaker = speaker;
        this.synthesizeStr = synthesizeStr;
        this.isNeedSpeak= isNeedSpeak ;
    }

    /**
     * Either returns a cached conversion synchronously or starts asynchronous synthesis whose
     * outcome is reported later from the listener callbacks.
     */
    protected void execute() throws Exception {

        LoggerProxy.printable(true); // 日志打印在logcat中
        ttsFile = new File(destDir, getTtsFileName());
        String fileTempPath = AudioFileManager.getRecodeDir() + FileUtils.getFileNameNoExtension(ttsFile) + ".pcm";
        // 已有合成的PCM文件时直接转换为WAV，跳过重新合成
        if(FileUtils.isFileExists(ttsFile)) {
            String fileOutPutPath = AudioFileManager.getRecodeDir() + FileUtils.getFileNameNoExtension(ttsFile) + ".wav";
            // The WAV keeps the PCM base name, so greet0.pcm becomes greet0.wav; if conversion
            // fails, execution falls through to a fresh synthesis that rewrites the PCM.
            if (AudioPCMConvertUtils.converPcmToWav(ttsFile.getPath(), fileOutPutPath, 1, 16000, false)) {
                handleCallback(fileOutPutPath);
                return;
            }
        }

        String appId = ConfigInfo.getInstance().getAppId();
        String appKey = ConfigInfo.getInstance().getApiKey();
        String seckey = ConfigInfo.getInstance().getSecretKey();
        // Only a null credential aborts here, before the SDK is touched; empty strings still pass
        // on to initTts.
        if(appKey==null||seckey==null||appId==null){
            handleCallback(null,new Exception(StringUtils.getString(R.string.toast_ai_not_initial)));
            return;
        }
        // The synthesizer is a shared instance, so each task reconfigures it with its own speaker
        // and listener before starting.
        SpeechSynthesizer speechSynthesizer = SpeechSynthesizer.getInstance();
        speechSynthesizer.setContext(MainApplication.getInstance());
        speechSynthesizer.setAppId(appId); // 获取appId创建应用后得到
        speechSynthesizer.setApiKey(appKey, seckey); // 获取appKey和secretKey创建应用后得到
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker); // 音色选择
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_PCM); // 设置音频比特率参数
        speechSynthesizer.setSpeechSynthesizerListener(this); // 用以处理合成出来的音频数据、进度等
        int result = speechSynthesizer.initTts(TtsMode.ONLINE); // 初始化tts

        // A failed init is logged and reported to the caller through the error callback.
        if (result != 0) {
            Log.e("TT", "【error】initTts 初始化失败 + errorCode：" + result);
            handleCallback(null, new Exception("initTts errorCode: " + result));
            return;
        }
        if(isNeedSpeak) {
            speechSynthesizer.speak(synthesizeStr);
        }else{
            speechSynthesizer.synthesize(synthesizeStr);
        }
    }

    @Override
    public void onSynthesizeStart(String s) {
        // 合成开始回调
        Log.i(TAG, "try to write audio file to "
                + ttsFile.getAbsolutePath());
        try {
            // Any cached copy is replaced by a new empty file, so chunks from this run are never
            // appended to old audio.
            if (ttsFile.exists()) {
                ttsFile.delete();
            }
            ttsFile.createNewFile();
            FileOutputStream stream = new FileOutputStream(ttsFile);
            ttsFileBufferedOutputStream = new BufferedOutputStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG,"创建文件失败:" + destDir + "/" + getTtsFileName());
            // Wrapped as unchecked because the listener method cannot declare IOException.
            throw new RuntimeException(e);
        }
        Log.i(TAG,"创建文件成功:" + destDir + "/" + getTtsFileName());
    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i, int i1) {
        // 合成进度回调
        Log.i(TAG, "合成进度回调, progress：" + i + ";序列号:" + s);
        try {
            // The whole chunk array is written; a failed write is only printed, so that chunk is
            // lost while synthesis continues.
            ttsFileBufferedOutputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSynthesizeFinish(String s) {
        Log.i(TAG, "合成结束回调, 序列号:" + s);
        // ttsFile is set in execute() before synthesis starts, so this guard only matters if the
        // callback arrives without it.
        if(ttsFile !=null) {
            // 先写出缓冲区中剩余的音频数据，再转换文件
            close();
            String fileOutPutPath = AudioFileManager.getRecodeDir() + FileUtils.getFileNameNoExtension(ttsFile) + ".wav";
            if (AudioPCMConvertUtils.converPcmToWav(ttsFile.getPath(), fileOutPutPath, 1, 16000, false)) {
                Log.e(TAG, "makePCMFileToWAVFile success " + fileOutPutPath);
                handleCallback(fileOutPutPath);
            } else {
                Log.e(TAG, "makePCMFileToWAVFile fail");
                ToastUtil.show(R.string.toast_synthesize_voice_error);
                handleCallback(null, new Exception(StringUtils.getString(R.string.toast_synthesize_voice_error)));
            }
        }
    }

    @Override
    public void onSpeechStart(String s) {
        Log.i(TAG, "播放开始回调, 序列号:" + s);
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) { }

    @Override
    public void onSpeechFinish(String s) {
        // 播放结束回调
        Log.i(TAG, "播放结束回调, 序列号:" + s);
        // After onSynthesizeFinish has already closed the stream, this call finds a null field and
        // only logs.
        close();
    }

    @Override
    public void onError(String s, SpeechError speechError) {
        // On error the partial PCM file is removed so execute() does not later treat it as a
        // finished result.
        close();
        ttsFile.delete();
        Log.e(TAG, "错误发生：" + speechError.description + "，错误编码："
                + speechError.code + "，序列号:" + s);
        // The SDK error description becomes the exception message given to the caller.
        handleCallback(null, new Exception(speechError.description));
    }

    /**
     * Flushing first is what puts the last buffered audio on disk before the PCM is read for
     * conversion.
     */
    private void close() {
        if (ttsFileBufferedOutputStream != null) {
            try {
                ttsFileBufferedOutputStream.flush();
                ttsFileBufferedOutputStream.close();
                // Clearing the field makes repeated close() calls from finish, speech-finish and
                // error harmless.
                ttsFileBufferedOutputStream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ttsFileOutputStream != null) {
            try {
                ttsFileOutputStream.close();
                ttsFileOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "关闭文件成功");
    }

    private String getTtsFileName() {
        // The name depends only on baseName and speaker, not on the text; baseName "greet" with
        // speaker "0" gives "greet0.pcm".
        return baseName + speaker + ".pcm";
    }
}
