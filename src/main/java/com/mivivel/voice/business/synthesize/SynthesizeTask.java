/*
 * Converts text to speech with the Baidu TTS SDK and delivers the path of a WAV file through
 * handleCallback. execute() first looks for a cached WAV named from the id and speaker and returns
 * it at once. Otherwise it configures the shared SpeechSynthesizer from ConfigInfo, registers this
 * object as its listener and starts online synthesis. The listener callbacks share one buffered
 * stream: onSynthesizeStart opens a fresh PCM file, each data chunk is appended, and
 * onSynthesizeFinish closes the file and converts it to WAV in the recording directory.
 */
package com.mivivel.voice.business.synthesize;

import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.AudioPCMConvertUtils;
import com.mivivel.voice.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SynthesizeTask extends TaskStatus implements SpeechSynthesizerListener, SynthesizeHandlerConstant {
    private final static String TAG = "SpeechTask";

    private File ttsFile;
    private FileOutputStream ttsFileOutputStream;
    /**
     * Opened in onSynthesizeStart, written by each data callback and released by close(), which
     * sets it to null.
     */
    private BufferedOutputStream ttsFileBufferedOutputStream;
    private String[] speakerArray = {"普通女声", "普通男声", "阳光男声", "情感男声", "娃娃音"};
    private String baseName = "";
    /**
     * PCM output goes to the external app download directory; only the WAV copy is written to the
     * recording directory.
     */
    private String destDir = PathUtils.getExternalAppDownloadPath();
    private String speaker;
    private String synthesizeStr;
    private boolean isNeedSpeak;

    public SynthesizeTask(String id, String speaker, String etSpeech, boolean isNeedSpeak) {
        this.baseName = id;
        this.speaker = speaker;
        this.synthesizeStr = etSpeech;
        this.isNeedSpeak = isNeedSpeak;
    }

    @Override
    protected void execute() throws Exception {
        LoggerProxy.printable(true);

        ttsFile = new File(destDir, getTtsFileName());
        // Uses the same path formula as onSynthesizeFinish, so a repeat request with the same id
        // and speaker reuses the earlier WAV. For example, id "12" with speaker "0" gives 120.pcm
        // and 120.wav.
        String fullCachePath = AudioFileManager.getRecodeDir() + FileUtils.getFileNameNoExtension(ttsFile) + ".wav";

        //查找缓存文件 存在的话就不在合成语音了
        if (FileUtils.isFileExists(fullCachePath)) {
            LogUtils.e("==========  synthesize file is exists ==========");
            handleCallback(fullCachePath);
            return;
        }

        // 1. 获取实例
        SpeechSynthesizer mSpeechSynthesizer = SpeechSynthesizer.getInstance();

        // 2. 初始化上下文
        mSpeechSynthesizer.setContext(MainApplication.getInstance());

        // 3. 设置参数
        mSpeechSynthesizer.setAppId(ConfigInfo.getInstance().getAppId());
        mSpeechSynthesizer.setApiKey(ConfigInfo.getInstance().getApiKey(), ConfigInfo.getInstance().getSecretKey());

        //合成音色
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker);
        //音频编码 pcm格式
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_PCM);

        //4.设置合成结果监听器
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);

        // A non-zero result from initTts only logs and returns, so neither speak nor synthesize is
        // started and execute() never reaches handleCallback.
        int result = mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        if (result != 0) {
            Log.e("TT", "【error】initTts 初始化失败 + errorCode：" + result);
            return;
        }

        if (isNeedSpeak) {
            mSpeechSynthesizer.speak(synthesizeStr);
        } else {
            mSpeechSynthesizer.synthesize(synthesizeStr);
        }
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        Log.i(TAG, "try to write audio file to " + ttsFile.getAbsolutePath());
        try {
            // Any earlier PCM with the same name is replaced by an empty file before the stream
            // opens.
            if (ttsFile.exists()) {
                ttsFile.delete();
            }
            ttsFile.createNewFile();
            FileOutputStream ttsFileOutputStream = new FileOutputStream(ttsFile);
            ttsFileBufferedOutputStream = new BufferedOutputStream(ttsFileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "创建文件失败:" + destDir + "/" + getTtsFileName());
            // A failure to create the file is rethrown unchecked, and the data callbacks then have
            // no stream from this run.
            throw new RuntimeException(e);
        }
        Log.i(TAG, "创建文件成功:" + destDir + "/" + getTtsFileName());
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType) {
        Log.i(TAG, "合成进度回调, progress：" + progress + ";序列号:" + utteranceId);
        try {
            // Chunks are appended in arrival order; a failed write is only printed, and later
            // chunks are still written.
            ttsFileBufferedOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        Log.i(TAG, "合成结束回调, 序列号:" + utteranceId);
        //写完pcm文件后先关闭，确保缓冲数据全部落盘
        close();

        if (ttsFile != null) {
            // The WAV name reuses the PCM base name, which is the name the cache check in
            // execute() looks for.
            String recodeFile = AudioFileManager.getRecodeDir() + FileUtils.getFileNameNoExtension(ttsFile) + ".wav";
            //合成wav格式
            boolean isSuccess = AudioPCMConvertUtils.converPcmToWav(ttsFile.getPath(),
                    recodeFile, 1, 16000, false);
            // Only a successful conversion reaches handleCallback; a failure shows a toast
            // instead.
            if (isSuccess) {
                Log.e(TAG, "makePCMFileToWAVFile success " + recodeFile);
                handleCallback(recodeFile);
            } else {
                Log.e(TAG, "makePCMFileToWAVFile fail");
                ToastUtil.show("合成语音失败");
            }
        }

    }

    @Override
    public void onSpeechStart(String utteranceId) {
        Log.i(TAG, "播放开始回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        Log.i(TAG, "播放结束回调, 序列号:" + utteranceId);
        close();
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        close();
        Log.e(TAG, "错误发生：" + speechError.description + "，错误编码：" + speechError.code +
                "，序列号:" + utteranceId);
    }

    /**
     * Each stream is set to null after a successful close, so repeat calls from the finish,
     * speech-finish and error callbacks skip what is already closed.
     */
    private void close() {
        if (ttsFileBufferedOutputStream != null) {
            try {
                ttsFileBufferedOutputStream.flush();
                ttsFileBufferedOutputStream.close();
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
        String id = baseName + speaker + ".pcm";
        return id;
    }
}
