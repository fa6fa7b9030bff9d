package com.mivivel.business.audio;

import com.mivivel.R;

import java.io.IOException;

/**
 * 混音：把录音（第一个文件）和背景声音（其后的文件）叠加为 16 kHz 单声道 16 位 PCM。
 * The result lasts as long as the voice; a shorter background is looped, a longer one cut. The
 * background is added at half volume, as the preview plays it (SoundPool volume 0.5), and the sum
 * is clipped to 16 bits. The mixed PCM is handed out in chunks through onMixing, on the calling
 * thread.
 */
public class AudioMixer {

    /**
     * Background level in the mix, the same as the live preview.
     */
    private static final double BACKGROUND_VOLUME = 0.5;

    /**
     * Samples per onMixing chunk (one second at 16 kHz).
     */
    private static final int CHUNK_SAMPLES = PcmAudio.DEF_SAMPLE_RATE;

    private OnAudioMixListener onAudioMixListener;

    public static AudioMixer createAudioMixer() {
        return new AudioMixer();
    }

    public void setOnAudioMixListener(OnAudioMixListener listener) {
        this.onAudioMixListener = listener;
    }

    /**
     * 混音，阻塞直到完成；onMixComplete 或 onMixError 之一被调用一次。
     *
     * @param audioPaths 第一个为录音，其后为背景声音（WAV 或 MP3）
     */
    public void mixAudios(String[] audioPaths) {
        // With no listener there is nothing to report to, so no file is read.
        if (onAudioMixListener == null) {
            return;
        }
        if (audioPaths == null || audioPaths.length == 0) {
            onAudioMixListener.onMixError(R.string.audio_mix_fail);
            return;
        }

        // Every track is decoded fully into memory before any mixing starts.
        short[][] tracks = new short[audioPaths.length][];
        try {
            for (int i = 0; i < audioPaths.length; i++) {
                // All tracks are brought to 16 kHz so that the same index is the same moment in
                // each one.
                tracks[i] = PcmAudio.read(audioPaths[i]).toSampleRate(PcmAudio.DEF_SAMPLE_RATE).samples;
            }
        } catch (IOException e) {
            e.printStackTrace();
            onAudioMixListener.onMixError(R.string.audio_mix_fail);
            return;
        }

        short[] voice = tracks[0];
        // One buffer is reused for every chunk. This is harmless because toLittleEndian hands
        // onMixing a new byte array each time.
        short[] chunk = new short[CHUNK_SAMPLES];
        try {
            for (int start = 0; start < voice.length; start += CHUNK_SAMPLES) {
                int length = Math.min(CHUNK_SAMPLES, voice.length - start);
                for (int i = 0; i < length; i++) {
                    int n = start + i;
                    double mixed = voice[n];
                    for (int t = 1; t < tracks.length; t++) {
                        // An empty background is skipped, which also keeps n % 0 from happening.
                        if (tracks[t].length > 0) {
                            // The modulo loops a shorter background. Example: a 48000-sample voice
                            // over a 16000-sample background plays the background three times.
                            mixed += tracks[t][n % tracks[t].length] * BACKGROUND_VOLUME;
                        }
                    }
                    // Clipped to 16 bits. Example: 30000 + 0.5 * 10000 = 35000 becomes 32767.
                    chunk[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(mixed)));
                }
                onAudioMixListener.onMixing(PcmAudio.toLittleEndian(chunk, 0, length));
            }
        } catch (IOException e) {
            e.printStackTrace();
            onAudioMixListener.onMixError(R.string.audio_mix_fail);
            return;
        }
        onAudioMixListener.onMixComplete();
    }

    public interface OnAudioMixListener {
        /**
         * @param mixData 一段混音后的 PCM（16 位小端）
         */
        void onMixing(byte[] mixData) throws IOException;

        /**
         * @param code 错误信息的字符串资源 id
         */
        void onMixError(int code);

        void onMixComplete();
    }
}
