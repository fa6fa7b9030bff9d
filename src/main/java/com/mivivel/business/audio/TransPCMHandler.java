/*
 * Converts an MP3 file to a PCM file on a pool thread and reports start, progress, success or
 * failure to an optional listener. start() builds a TaskStatus whose execute() decodes the MP3
 * through PcmAudio, resamples it to the default rate and writes the PCM file. It then passes the
 * output path to handleCallback, whose outcome reaches the TaskCallback set next to it. Progress
 * comes from the decoder's byte count and is posted to the main looper only when the whole percent
 * changes. The listener is read when each callback fires, so a listener set after start() still
 * gets the later callbacks.
 */
package com.mivivel.business.audio;

import android.os.Handler;
import android.os.Looper;

import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.factory.ThreadPoolFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * MP3 转 PCM：在后台解码 MP3，输出 16 kHz 单声道 16 位小端 PCM（与录音格式一致，可直接用
 * AudioPCMConvertUtils.converPcmToWav 的默认参数封装为 WAV）。所有回调都在主线程。
 */
public class TransPCMHandler {

    /**
     * Progress is reported in percent of the MP3 file read.
     */
    private static final int MAX_PROGRESS = 100;

    private final String mp3FilePath;
    private final String pcmFilePath;
    /**
     * Bound to the main looper, so each posted progress callback runs on the main thread, not on
     * the decoding thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnProgressListener listener;

    /**
     * @param mp3FilePath MP3 源文件
     * @param pcmFilePath PCM 输出文件，已存在时覆盖
     */
    public TransPCMHandler(String mp3FilePath, String pcmFilePath) {
        this.mp3FilePath = mp3FilePath;
        this.pcmFilePath = pcmFilePath;
    }

    public void setListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public void start() {
        TaskStatus task = new TaskStatus() {
            // Starts at -1 so the first report, even 0 %, is always posted. After that, repeated
            // byte counts within the same percent are dropped.
            private int lastProgress = -1;

            @Override
            protected void execute() throws Exception {
                File mp3File = new File(mp3FilePath);
                PcmAudio audio;
                try (InputStream in = new BufferedInputStream(new FileInputStream(mp3File))) {
                    audio = PcmAudio.decodeMp3(in, mp3File.length(), (readBytes, totalBytes) -> {
                        // Integer percent of bytes read, for example 512000 of 1024000 bytes gives
                        // 50. An empty or unsized file reports 0 instead of dividing by zero.
                        int progress = totalBytes > 0 ? (int) (readBytes * MAX_PROGRESS / totalBytes) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mainHandler.post(() -> {
                                if (listener != null) {
                                    listener.onProgress(MAX_PROGRESS, progress);
                                }
                            });
                        }
                    });
                }
                // The try block has already closed the input stream, so only the decoded audio is
                // used from here on.
                audio.toSampleRate(PcmAudio.DEF_SAMPLE_RATE).writePcm(pcmFilePath);
                handleCallback(pcmFilePath);
            }
        };
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String path) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Failure path: the exception is only logged, and the listener gets onFail with no
                // detail.
                e.printStackTrace();
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
        // onStart runs on the thread that calls start(), before the task is queued, so it comes
        // before any onProgress.
        if (listener != null) {
            listener.onStart();
        }
        ThreadPoolFactory.getThreadPool().execute(task);
    }

    public interface OnProgressListener {
        void onStart();

        /**
         * @param maxProgress 进度最大值（100）
         * @param progress    当前进度
         */
        void onProgress(int maxProgress, int progress);

        void onSuccess();

        void onFail();
    }
}
