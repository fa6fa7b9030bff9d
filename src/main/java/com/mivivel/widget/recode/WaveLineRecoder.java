/*
 * Records the microphone as 16 kHz mono 16-bit PCM on a pool thread and draws the loudness of
 * recent reads as a zigzag line. initRecorder builds an AudioRecord; onStartRecord starts it and
 * hands it to a new RecordTask, and stopRecord only clears that task's running flag. The task then
 * stops and releases the recorder, converts the PCM file to WAV and passes the path to its
 * callback; a take that ends by itself is followed by a posted stopRecord. Levels pass from the
 * task to onDraw through an array locked on itself.
 */
package com.mivivel.widget.recode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mivivel.R;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.utils.AudioPCMConvertUtils;
import com.mivivel.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 录音控件：用 AudioRecord 录制麦克风（16 kHz 单声道 16 位）到录音目录下的
 * yyyyMMddHHmmss.pcm，停止后转换为同名 .wav；界面上画出最近的音量折线。
 * Listener calls come on the main thread: onStartRecord when recording begins, onStopRecord when
 * it is stopped (by stopRecord or on reaching the max record time), then onConvertToWavSucceed
 * once the WAV is written.
 */
public class WaveLineRecoder extends View {

    private static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    /**
     * These values must match the short form of AudioPCMConvertUtils.converPcmToWav (16 kHz, mono,
     * 16-bit), which writes the WAV header for this recording.
     */
    private static final int AUDIO_SAMPLE_RATE = 16000;
    private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * 默认最大录音时长（毫秒）
     */
    private static final long DEF_MAX_RECORD_TIME = 60 * 1000;

    /**
     * Levels kept for the line, one per buffer read (about 100 ms each).
     */
    private static final int MAX_LEVEL_COUNT = 100;

    /**
     * Lets the record thread run stopRecord on the main thread when a take ends by itself.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    /**
     * levels and levelCount are written on the record thread and read or reset on the UI thread,
     * so every access locks on levels.
     */
    private final float[] levels = new float[MAX_LEVEL_COUNT];
    private int levelCount = 0;

    private AudioRecord audioRecord;
    private int bufferSizeInShorts;
    private boolean isRecording = false;
    private RecordTask recordTask;
    /**
     * Read when a take starts; 0 or less means no limit (see RecordTask).
     */
    private long maxRecordTime = DEF_MAX_RECORD_TIME;
    private String recordFileName;
    private OnRecordStateChangeListener onRecordStateChangeListener;

    public WaveLineRecoder(Context context) {
        this(context, null);
    }

    public WaveLineRecoder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLineRecoder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        linePaint.setColor(ContextCompat.getColor(context, R.color.colorTheme));
    }

    /**
     * 准备录音：停止进行中的录音，清空音量折线，重新创建 AudioRecord。
     */
    public void initRecorder() {
        // Stopping first leaves the running take to release its own recorder; releaseRecord then
        // frees only a recorder that no task owns.
        if (isRecording) {
            stopRecord();
        }
        releaseRecord();
        synchronized (levels) {
            levelCount = 0;
        }
        invalidate();

        int minBufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING);
        // At least 100 ms per read, which is also one point of the level line.
        int bufferSizeInBytes = Math.max(minBufferSize, AUDIO_SAMPLE_RATE / 10 * 2);
        // E.g. 3200 bytes give 1600 samples, one level point per 100 ms; a negative error code
        // from getMinBufferSize also falls back to 3200.
        bufferSizeInShorts = bufferSizeInBytes / 2;
        audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING, bufferSizeInBytes);
    }

    /**
     * 开始录音；未准备时先 initRecorder()。麦克风不可用（如没有录音权限）时提示并不开始。
     */
    public void onStartRecord() {
        // A second start while recording is ignored, so one task runs per take.
        if (isRecording) {
            return;
        }
        if (audioRecord == null) {
            initRecorder();
        }
        // Releasing here makes the next start build a fresh recorder, e.g. once the record
        // permission is granted.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            releaseRecord();
            ToastUtil.show(R.string.voice_effects_toast_permission);
            return;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseRecord();
            ToastUtil.show(R.string.voice_effects_toast_permission);
            return;
        }

        // Named only after a successful start, so a failed start keeps the previous take's name.
        recordFileName = AudioFileManager.getRecodeFile();
        isRecording = true;
        RecordTask task = new RecordTask(audioRecord, bufferSizeInShorts, recordFileName, maxRecordTime);
        recordTask = task;
        // The task owns this AudioRecord now and releases it; the next take makes a new one.
        audioRecord = null;
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String wavFilePath) {
                if (onRecordStateChangeListener != null) {
                    onRecordStateChangeListener.onConvertToWavSucceed(wavFilePath);
                }
            }

            @Override
            public void onFailed(Exception e) {
                e.printStackTrace();
                ToastUtil.show(R.string.toast_convert_error);
            }
        });
        // Recording runs on the shared thread pool; this method returns at once.
        ThreadPoolFactory.getThreadPool().execute(task);

        // Fires after the task is queued, not when the first samples arrive.
        if (onRecordStateChangeListener != null) {
            onRecordStateChangeListener.onStartRecord();
        }
    }

    /**
     * 停止录音；未在录音时不做任何事。WAV 在后台生成，完成后回调 onConvertToWavSucceed。
     */
    public void stopRecord() {
        if (!isRecording) {
            return;
        }
        // This does not wait: the task finishes its current read of about 100 ms, then stops the
        // recorder and writes the WAV.
        isRecording = false;
        recordTask.running = false;
        if (onRecordStateChangeListener != null) {
            // The task may still be writing its last buffer into this PCM file; the WAV path
            // arrives later through onConvertToWavSucceed.
            onRecordStateChangeListener.onStopRecord(new File(getPcmFilePath(recordFileName)));
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 最近一次录音的文件名（不含后缀），例：20200420111700
     */
    public String getRecordFileName() {
        return recordFileName;
    }

    public long getMaxRecordTime() {
        return maxRecordTime;
    }

    /**
     * @param maxRecordTime 最大录音时长（毫秒），对之后开始的录音生效
     */
    public void setMaxRecordTime(long maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setOnRecordStateChangeListener(OnRecordStateChangeListener listener) {
        this.onRecordStateChangeListener = listener;
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private static String getPcmFilePath(String fileName) {
        return AudioFileManager.getRecodeFilePath(fileName) + AudioFileManager.getPcmAudioExtension();
    }

    private void addLevel(float level) {
        synchronized (levels) {
            // When full, the oldest level is shifted out so the newest is always last: entries 1
            // to 99 move down one and the new level goes to index 99.
            if (levelCount == MAX_LEVEL_COUNT) {
                System.arraycopy(levels, 1, levels, 0, MAX_LEVEL_COUNT - 1);
                levelCount--;
            }
            levels[levelCount++] = level;
        }
        postInvalidate();
    }

    /**
     * The recent levels as a line around the middle, newest on the right, alternating up and down
     * so it reads as a wave.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float middle = getPaddingTop() + height / 2f;
        // The 100 points span the width from left to right padding, e.g. width 990 gives step 10.
        float step = (float) width / (MAX_LEVEL_COUNT - 1);
        linePath.reset();
        linePath.moveTo(getPaddingLeft(), middle);
        synchronized (levels) {
            // Starts so the newest point lands on the right edge: 10 levels with step 10 start 90
            // px left of it.
            float x = getPaddingLeft() + width - (levelCount - 1) * step;
            for (int i = 0; i < levelCount; i++) {
                // Even indices go up and odd ones down by level times half the height, so level 1
                // reaches the top or bottom padding.
                float offset = levels[i] * height / 2f * (i % 2 == 0 ? -1 : 1);
                // A flat run from the left padding to the oldest point; with no levels the path is
                // only a move and nothing is drawn.
                if (i == 0) {
                    linePath.lineTo(x, middle);
                }
                linePath.lineTo(x, middle + offset);
                x += step;
            }
        }
        canvas.drawPath(linePath, linePaint);
    }

    /**
     * Reads the microphone into the PCM file until stopRecord clears running or the max record
     * time of samples is written, then releases the AudioRecord and writes the WAV.
     */
    private class RecordTask extends TaskStatus {

        private final AudioRecord record;
        private final int bufferSize;
        private final String fileName;
        private final long maxSamples;
        /**
         * Cleared by stopRecord; each take has its own flag, so a new take cannot keep an old
         * one reading.
         */
        volatile boolean running = true;

        RecordTask(AudioRecord record, int bufferSize, String fileName, long maxRecordTime) {
            this.record = record;
            this.bufferSize = bufferSize;
            this.fileName = fileName;
            // E.g. 60000 ms gives 960000 samples; 0 or less means no limit.
            this.maxSamples = maxRecordTime > 0 ? maxRecordTime * AUDIO_SAMPLE_RATE / 1000 : Long.MAX_VALUE;
        }

        @Override
        protected void execute() throws Exception {
            String pcmFilePath = getPcmFilePath(fileName);
            short[] buffer = new short[bufferSize];
            long written = 0;
            // If the PCM file cannot be opened, the finally block still stops and releases the
            // recorder before the exception leaves execute.
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(pcmFilePath))) {
                // running is volatile so this thread sees stopRecord's write from the main thread.
                while (running && written < maxSamples) {
                    // Never reads past the limit, so the file holds at most maxSamples samples.
                    int read = record.read(buffer, 0, (int) Math.min(buffer.length, maxSamples - written));
                    // 0 means no data this time and reads again; a negative error code ends the
                    // take.
                    if (read <= 0) {
                        if (read < 0) {
                            break;
                        }
                        continue;
                    }
                    byte[] bytes = new byte[read * 2];
                    long squares = 0;
                    for (int i = 0; i < read; i++) {
                        // Low byte first, the little-endian order the WAV data expects.
                        bytes[i * 2] = (byte) buffer[i];
                        bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                        squares += (long) buffer[i] * buffer[i];
                    }
                    out.write(bytes);
                    written += read;
                    // RMS of the buffer as a share of full scale, times 4 and capped at 1; e.g.
                    // RMS 4096 gives 4096 / 32767 * 4 ≈ 0.5.
                    addLevel((float) Math.min(1, Math.sqrt((double) squares / read) / Short.MAX_VALUE * 4));
                }
            } finally {
                try {
                    // stop's IllegalStateException is caught so release still runs.
                    record.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                record.release();
            }
            if (running) {
                // Stopped by the max record time (or a read error): stop as stopRecord would.
                mainHandler.post(() -> {
                    // Skipped when a later take has replaced this task, so an old take cannot stop
                    // a newer one.
                    if (recordTask == this) {
                        stopRecord();
                    }
                });
            }

            String wavFilePath = AudioFileManager.getRecodeFilePathWithExtension(fileName);
            // The short form assumes 16 kHz mono, matching the recording; the PCM file is kept.
            if (!AudioPCMConvertUtils.converPcmToWav(pcmFilePath, wavFilePath, false)) {
                throw new IllegalStateException("pcm to wav failed: " + wavFilePath);
            }
            handleCallback(wavFilePath);
        }
    }

    public interface OnRecordStateChangeListener {
        void onStartRecord();

        /**
         * @param recordFile 录音的 PCM 文件
         */
        void onStopRecord(File recordFile);

        /**
         * @param filePath 生成的 WAV 文件路径
         */
        void onConvertToWavSucceed(String filePath);
    }
}
