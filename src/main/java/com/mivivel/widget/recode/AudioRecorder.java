/*
 * Records mono microphone audio to a raw PCM file, then wraps that file as WAV. A create method
 * builds the AudioRecord and sets READY. startRecord starts capture and queues copyDataToFile on
 * ThreadPoolFactory's single thread, which reads samples and writes them to the file while the
 * status is STATUS_START. stopRecord stops capture, queues the WAV conversion on the same thread
 * and releases the recorder; the listener then receives the WAV path. The volatile status and
 * mAudioRecord fields are shared with the writer thread, and the writer's loop ends when either of
 * them changes.
 */
package com.mivivel.widget.recode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.utils.AudioPCMConvertUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioRecorder {

    private static final String TAG = "AudioRecorder";

    // 输入源设为麦克风
    private static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;

    // 录音文件保存路径
    private String fileName;

    // 音频采样率
    private static final int AUDIO_SAMPLE_RATE = 16000;

    // 音频的声道为单声道
    private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;

    // 音频编码格式 每个样本位数
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    // 最大录音时长
    private static long MAX_RECORD_TIME = -1;

    // 录音状态
    public enum Status {
        // 未开始
        STATUS_NO_READY,
        // 预备
        STATUS_READY,
        // 录音
        STATUS_START,
        // 暂停
        STATUS_PAUSE,
        // 停止
        STATUS_STOP
    }

    // 录音监听回调
    private OnAudioRecoderListener listener = null;

    // 开始录音时间(毫秒)
    private long startRecordTime = 0L;

    // 根据采样率，采样精度，单双声道来得到frame的大小。
    private int bufferSizeInBytes = 0;

    /**
     * Set by the create methods and nulled by release and cancel; the writer thread reads it on
     * every pass of its loop.
     */
    private volatile AudioRecord mAudioRecord;

    // 录音状态
    private volatile Status status = Status.STATUS_NO_READY;

    // 文件写入
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();

    //电频～～～～
    private int mFFTValue; // 当前音频的fft

    /**
     * Root mean square of the last block read, truncated to an int.
     */
    private int mVolume; // 当前音频的音量
    /**
     * Ten times log10 of the mean square of the last block read, truncated to an int.
     */
    private int mVolumeDb; // 当前音频的分贝

    // 最大音量
    private static final int MAX_VOLUME = 2000;


    /**
     * 录音准备 自定义
     * @param fileName    录音文件
     * @param audioInput  音频来源
     * @param audioSample 采样率
     * @param audioChanl  声道数
     * @param audioEcd    量化精度
     */
    public void createAudio(String fileName, int audioInput, int audioSample, int audioChanl, int audioEcd) {
        // 获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(audioSample, audioChanl, audioEcd);
        // Each call builds a new AudioRecord, using the minimum buffer size computed just above
        // for the given format.
        mAudioRecord = new AudioRecord(audioInput, audioSample, audioChanl, audioEcd, bufferSizeInBytes);
        this.fileName = fileName;
        // startRecord refuses only NO_READY and START, so setting READY here is what lets
        // recording begin.
        status = Status.STATUS_READY;
    }

    /**
     * 录音准备 默认
     * @param fileName 录音文件
     */
    public void createDefaultAudio(String fileName) {
        // 获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING);
        mAudioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING, bufferSizeInBytes);
        this.fileName = fileName;
        status = Status.STATUS_READY;
    }


    // 开始录音
    public void startRecord() {

        // Recording needs a prior create call. Both stopRecord and cancel leave the status at
        // NO_READY, so each new recording needs another create call.
        if (status == Status.STATUS_NO_READY || mAudioRecord == null) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        if (status == Status.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }

        Log.d(TAG, "===startRecord===" + mAudioRecord.getState());
        mAudioRecord.startRecording();
        // The name is captured here, so cancel nulling the fileName field does not change where
        // the running writer writes.
        final String finalFileName = fileName;
        // The status is set before the task is queued, so the writer's loop condition is already
        // true when it starts.
        status = Status.STATUS_START;
        TaskStatus taskStatus = new TaskStatus() {
            @Override
            protected void execute() throws Exception {
                startRecordTime = System.currentTimeMillis();
                copyDataToFile(finalFileName);
            }
        };
        // The writer runs on the single-thread executor that also runs the later WAV conversion,
        // so the two tasks never overlap.
        ThreadPoolFactory.getSingleThread().execute(taskStatus);
    }


    // 停止录音
    public void stopRecord() {
        Log.d(TAG, "===stopRecord===");
        // Throws from NO_READY or READY. Because release resets the status to NO_READY, calling
        // stopRecord a second time also throws.
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            throw new IllegalStateException("录音尚未开始");
        }
        mAudioRecord.stop();
        // 转换为WAV文件
        makePCMFileToWAVFile();
        // STATUS_STOP ends the writer's loop. release then nulls mAudioRecord and sets NO_READY,
        // and the writer treats either change as a reason to exit.
        status = Status.STATUS_STOP;
        release();
    }

    // 释放资源
    public void release() {
        Log.d(TAG, "===release===");
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        status = Status.STATUS_NO_READY;
    }

    // 取消录音
    public void cancel() {
        // Unlike stopRecord, this queues no WAV conversion and does not call stop before release.
        // The writer exits because the status leaves START, and the PCM written so far is not
        // deleted here.
        fileName = null;
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        status = Status.STATUS_NO_READY;
    }

    /**
     * 根据本次读取的数据计算实时音量和分贝
     */
    private void calculateRealVolume(byte[] buffer, int length) {
        // The mean of the squared samples gives the power. For example, samples 3 and 4 give 25 /
        // 2 = 12.5, so mVolumeDb becomes 10 and mVolume becomes 3 after truncation. An all-zero
        // block makes log10 return negative infinity, which the int cast turns into
        // Integer.MIN_VALUE.
        double sum = 0;
        for (int i = 0; i < length; i++) {
            // Each byte is treated here as one signed sample.
            sum += buffer[i] * buffer[i];
        }
        // A read that returns zero or a negative error code leaves the previous values unchanged.
        if (length > 0) {
            double amplitude = sum / length;
            mVolumeDb = (int) (10 * Math.log10(amplitude));
            mVolume = (int) Math.sqrt(amplitude);
        }
    }

    /**
     * The same computation for 16-bit samples; this is the version copyDataToFile calls.
     */
    private void calculateRealVolume(short[] buffer, int length) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += buffer[i] * buffer[i];
        }
        if (length > 0) {
            double amplitude = sum / length;
            mVolumeDb = (int) (10 * Math.log10(amplitude));
            mVolume = (int) Math.sqrt(amplitude);
        }
    }


    /**
     * 获取真实的音量大小
     */
    public int getVolume() {
        // Caps the reported volume at MAX_VOLUME; for example, an RMS of 3500 returns 2000.
        if (mVolume >= MAX_VOLUME) {
            return MAX_VOLUME;
        }
        return mVolume;
    }

    /**
     * 获得自定义的音量大小
     */
    public int getMaxVolume() {
        return MAX_VOLUME;
    }


    /**
     * 将音频信息写入文件
     */
    private void writeDataTOFile(String fileName) {
        // new一个byte数组用来存一些字节数据，大小为缓冲区大小
        byte[] audiodata = new byte[bufferSizeInBytes];

        FileOutputStream fos = null;
        int readsize = 0;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);// 建立一个可存取字节的文件
        } catch (IllegalStateException e) {
            Log.d(TAG, e.toString());
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            Log.d(TAG, e.toString());
        }
        // Loops until another thread moves the status out of START. The time check below is
        // skipped while MAX_RECORD_TIME is -1.
        while (status == Status.STATUS_START) {
            readsize = mAudioRecord.read(audiodata, 0, bufferSizeInBytes);
            if (AudioRecord.ERROR_INVALID_OPERATION != readsize && fos != null) {
                try {
                    // The whole buffer is written on every pass, while the volume calculation uses
                    // only readsize bytes.
                    fos.write(audiodata.clone());
                    //更新真实音量值
                    calculateRealVolume(audiodata, readsize);
                } catch (IOException e) {
                    Log.d(TAG, e.toString());
                }
            }

            // 如果超过了指定时间
            if (MAX_RECORD_TIME != -1 && System.currentTimeMillis() - startRecordTime > MAX_RECORD_TIME) {
                startRecord();
            }
        }
        if (fos != null) {
            try {
                fos.close(); // 关闭写入流
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Returns true only when the RMS is strictly between 198 and 5600. An empty buffer gives NaN,
     * which fails both comparisons, so the result is false.
     */
    public static boolean isAudible(short[] buffer) {
        double rootMeanSquared = getRootMeanSquared(buffer);
        return rootMeanSquared > 198 && 5600 > rootMeanSquared;
    }

    public static double getRootMeanSquared(short[] data) {
        double ms = 0;
        for (int i = 0; i < data.length; i++) {
            ms += data[i] * data[i];
        }
        // Divides by the array length, so an empty array gives 0 / 0 = NaN.
        ms /= data.length;
        return Math.sqrt(ms);
    }

    /**
     * 将pcm合并封装为wav
     */
    private void makePCMFileToWAVFile() {
        // Queued behind the writer on the same single thread, so the PCM is complete when it is
        // wrapped.
        ThreadPoolFactory.getSingleThread().execute(new Runnable() {
            @Override
            public void run() {
                // 是否要删除PCM文件
                if (AudioPCMConvertUtils.converPcmToWav(fileName, fileName + AudioFileManager.getDefAudioExtension(), false)) {
                    if (listener != null) { // 提示回调。完成
                        listener.onConvertWavSuccess(fileName + AudioFileManager.getDefAudioExtension());
                    }
                } else {
                    // 提示失败
                    Log.e(TAG, "makePCMFileToWAVFile fail");
                    ToastUtils.showLong("生成录音文件失败");
                }
            }
        });
    }

    /**
     * Runs on the writer thread until the status leaves START or mAudioRecord becomes null.
     */
    private void copyDataToFile(String fileName) {
        File file = new File(fileName);
        // Any earlier file with this name is removed, so each recording starts from an empty file.
        if (file.exists()) {
            file.delete();
        }

        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Can't create file:" + file.getAbsolutePath() + " for output");
            e.printStackTrace();
        }
        int sampleRate = AUDIO_SAMPLE_RATE; // Default is 16000.
        // Passed as the encoding argument; its own comment describes it as 16 bits per sample.
        int format = 2; // Default is 16-bit/sample.
        int bufferSizeInBytes = AudioRecord.getMinBufferSize(
                sampleRate, AUDIO_CHANNEL, format);
        // The short buffer has as many elements as the minimum byte count, so it holds twice that
        // many bytes.
        int bufferSizeInShort = bufferSizeInBytes;
        short[] audioBuffer = new short[bufferSizeInShort];
        int len;
        try {
            while (status == Status.STATUS_START) {
                // The field is read once into a local, so the null check and the read use the same
                // reference even if release nulls the field in the meantime.
                AudioRecord record = mAudioRecord;
                if (record == null) {
                    break;
                }
                len = record.read(audioBuffer, 0, bufferSizeInShort);
                for (int i = 0; i < len; i++) {
                    // DataOutputStream writes big-endian, so reversing each sample stores it
                    // little-endian, the byte order that WAV PCM uses. For example, 0x1234 is
                    // written as 0x34 followed by 0x12.
                    dos.writeShort(Short.reverseBytes(audioBuffer[i]));
                }
                // If read returns a negative error code, the write loop above is skipped and the
                // volume fields stay unchanged.
                calculateRealVolume(audioBuffer, len);
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to write audio data to data stream");
            e.printStackTrace();
        }
        try {
            // flush pushes the buffered bytes to the file before the conversion task, queued
            // behind this one, reads it.
            dos.flush();
            dos.close();
        } catch (IOException e) {
            Log.e(TAG, "Write audio data to file " + file.getAbsolutePath() + " failed");
            e.printStackTrace();
        }
    }

    public Status getStatus() {
        return status;
    }

    // 录音监听器
    public interface OnAudioRecoderListener {
        void onConvertWavSuccess(String fileName);
    }

    // 开启录音监听
    public void setListener(OnAudioRecoderListener listener) {
        this.listener = listener;
    }
}
