package com.mivivel.business.audio;

import com.mivivel.R;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.utils.AudioPCMConvertUtils;
import com.mivivel.utils.ToastUtil;

import java.io.IOException;

/**
 * 变声处理：按音调、语速两个滑杆（0..100，50 为不变）改变录音。
 * Pitch and tempo change independently: the sound is first time-stretched without changing its
 * pitch (WSOLA, overlap-add of Hann-windowed frames placed where they best continue the previous
 * one), then resampled by linear interpolation, which shifts the pitch and restores the length.
 */
public class AudioProcesser {

    /**
     * Slider value that leaves pitch or tempo unchanged.
     */
    private static final int SLIDER_MIDDLE = 50;

    /**
     * Slider 0 lowers the pitch by this many semitones, slider 100 raises it as much.
     */
    private static final double MAX_PITCH_SEMITONES = 12;

    /**
     * Slider 0 plays at half speed, slider 100 at double speed (one octave of speed each way).
     */
    private static final double MAX_TEMPO_OCTAVES = 1;

    /**
     * WSOLA frame of 40 ms, half-frame hop, search of +-10 ms around the nominal frame position.
     */
    private static final double FRAME_SECONDS = 0.04;
    private static final double SEARCH_SECONDS = 0.01;

    private final String fileName;
    private final String title;
    private OnProcessCompletedListener completedListener;

    /**
     * @param fileName 录音文件名（录音目录下，不含后缀）
     * @param title    音效名称，用于结果文件名
     */
    public AudioProcesser(String fileName, String title) {
        this.fileName = fileName;
        this.title = title;
    }

    public void setCompletedListener(OnProcessCompletedListener listener) {
        this.completedListener = listener;
    }

    /**
     * Processes the recording named in the constructor into
     * process/&lt;fileName&gt;&lt;tempo&gt;_&lt;pitch&gt;_output_&lt;title&gt;.wav.
     *
     * @param pitch 音调 0..100
     * @param tempo 语速 0..100
     */
    public void processVoice(int pitch, int tempo) {
        String sourceFilePath = AudioFileManager.getRecodeFilePathWithExtension(fileName);
        // At 50/50 the recording itself is reported and no file is written.
        if (pitch == SLIDER_MIDDLE && tempo == SLIDER_MIDDLE) {
            notifyCompleted(sourceFilePath);
            return;
        }
        // The name carries tempo then pitch, so each slider pair gets its own result file.
        String outputFilePath = AudioFileManager.getProcessedFilePath(fileName + tempo + "_" + pitch, title);
        processVoice(pitch, tempo, sourceFilePath, outputFilePath);
    }

    /**
     * 50/50 reports the source path without processing. Otherwise the result is written in the
     * background and its path reported on the main thread.
     *
     * @param pitch          音调 0..100
     * @param tempo          语速 0..100
     * @param sourceFilePath WAV (or MP3) source
     * @param outputFilePath WAV result, mono at the source's sample rate
     */
    public void processVoice(int pitch, int tempo, String sourceFilePath, String outputFilePath) {
        if (pitch == SLIDER_MIDDLE && tempo == SLIDER_MIDDLE) {
            notifyCompleted(sourceFilePath);
            return;
        }
        ProcessTask task = new ProcessTask(pitch, tempo, sourceFilePath, outputFilePath);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String outputFilePath) {
                notifyCompleted(outputFilePath);
            }

            @Override
            public void onFailed(Exception e) {
                e.printStackTrace();
                // On failure the listener is never called; only the loading toast is closed and an
                // error shown.
                ToastUtil.closeLoadingToast();
                ToastUtil.show(R.string.audio_process_fail);
            }
        });
        ThreadPoolFactory.getThreadPool().execute(task);
    }

    private void notifyCompleted(String path) {
        if (completedListener != null) {
            completedListener.onComleted(path);
        }
    }

    /**
     * Frequency factor of a pitch slider value: 2^(semitones / 12), 0.5 .. 2.
     */
    static double getPitchRatio(int pitch) {
        // Example: pitch 75 gives +6 semitones and a ratio of 2^0.5 ≈ 1.414; pitch 0 gives -12
        // semitones and a ratio of 0.5.
        double semitones = (pitch - SLIDER_MIDDLE) * MAX_PITCH_SEMITONES / SLIDER_MIDDLE;
        return Math.pow(2, semitones / 12);
    }

    /**
     * Speed factor of a tempo slider value: 0.5 .. 2; the result lasts 1 / factor as long.
     */
    static double getTempoRatio(int tempo) {
        // Example: tempo 75 gives 2^0.5 ≈ 1.414, so the result lasts about 0.707 as long. Tempo 0
        // gives 0.5, so it lasts twice as long.
        return Math.pow(2, (tempo - SLIDER_MIDDLE) * MAX_TEMPO_OCTAVES / SLIDER_MIDDLE);
    }

    /**
     * The core: stretching by pitchRatio / tempoRatio and then reading pitchRatio samples per
     * output sample gives a sound pitchRatio times higher that lasts 1 / tempoRatio as long.
     */
    static short[] process(short[] samples, int sampleRate, double pitchRatio, double tempoRatio) {
        // Example: pitch 2 at tempo 1 stretches by 2 (twice as long, same pitch). Resampling with
        // step 2 then halves the length and doubles the pitch.
        short[] stretched = timeStretch(samples, sampleRate, pitchRatio / tempoRatio);
        // When pitch is unchanged the stretch alone sets the length, and no resampling is done.
        if (Math.abs(pitchRatio - 1) < 1e-6) {
            return stretched;
        }
        return PcmAudio.resample(stretched, pitchRatio);
    }

    /**
     * WSOLA time stretch: output frames are laid every half frame; each one is taken from the
     * input near position (output position / stretch), at the offset whose first half best
     * matches (normalized cross-correlation) the natural continuation of the frame before it, so
     * the waveforms line up and the pitch is kept. Overlapping Hann windows are summed and divided
     * by the summed window weight.
     */
    static short[] timeStretch(short[] input, int sampleRate, double stretch) {
        // No stretch, or no input, still returns a copy, so the caller never shares the input
        // array.
        if (Math.abs(stretch - 1) < 1e-6 || input.length == 0) {
            return input.clone();
        }
        // At 16000 Hz: frame 640, hop 320, tolerance 160. The frame is kept even so the hop is
        // exactly half of it; 64 is the floor for low rates.
        int frame = Math.max(64, (int) (sampleRate * FRAME_SECONDS)) & ~1;
        int hop = frame / 2;
        int tolerance = Math.max(1, (int) (sampleRate * SEARCH_SECONDS));
        // The input distance per output hop. Example: stretch 2 with hop 320 gives 160.
        double analysisHop = hop / stretch;
        int outLength = (int) Math.round(input.length * stretch);

        double[] window = new double[frame];
        for (int i = 0; i < frame; i++) {
            window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / frame);
        }
        // One extra frame of room, because the last frame can start just below outLength and run
        // past it.
        double[] sum = new double[outLength + frame];
        double[] weight = new double[outLength + frame];

        int previous = 0;
        for (int k = 0; k * hop < outLength; k++) {
            int position;
            if (k == 0) {
                position = 0;
            } else {
                int nominal = (int) Math.round(k * analysisHop);
                // previous + hop is where the last frame's own continuation lies. The new frame is
                // taken from within nominal ± tolerance so that it lines up with that
                // continuation.
                position = findBestOffset(input, previous + hop, nominal - tolerance, nominal + tolerance, nominal, hop);
            }
            int outPosition = k * hop;
            for (int i = 0; i < frame; i++) {
                int index = position + i;
                // Reads outside the input count as silence.
                double sample = (index >= 0 && index < input.length) ? input[index] : 0;
                sum[outPosition + i] += sample * window[i];
                weight[outPosition + i] += window[i];
            }
            previous = position;
        }

        short[] output = new short[outLength];
        for (int i = 0; i < outLength; i++) {
            // The Hann window is 0 at i = 0, so output sample 0 has no weight. The guard makes it
            // 0 instead of dividing by zero.
            double value = weight[i] > 1e-9 ? sum[i] / weight[i] : 0;
            output[i] = clip(value);
        }
        return output;
    }

    /**
     * The offset in [from, to] whose first length samples best match those at template; ties and
     * silence keep nominal. Every second sample is compared, which is plenty for voice.
     */
    private static int findBestOffset(short[] input, int template, int from, int to, int nominal, int length) {
        from = Math.max(0, from);
        to = Math.min(input.length - 1, to);
        // Nominal, clamped into the input, is scored first. Only a strictly higher score replaces
        // it, which is why ties keep nominal.
        int best = Math.max(0, Math.min(nominal, input.length - 1));
        double bestScore = correlation(input, template, best, length);
        // When the clamped range is empty (from > to) the loop does not run and nominal is
        // returned.
        for (int offset = from; offset <= to; offset++) {
            double score = correlation(input, template, offset, length);
            if (score > bestScore) {
                bestScore = score;
                best = offset;
            }
        }
        return best;
    }

    private static double correlation(short[] input, int template, int offset, int length) {
        double dot = 0;
        double energy = 0;
        for (int i = 0; i < length; i += 2) {
            int a = offset + i;
            int b = template + i;
            // A candidate that runs past the end is cut short; a template past the end reads as
            // zeros.
            if (a >= input.length) {
                break;
            }
            double x = input[a];
            double y = b < input.length ? input[b] : 0;
            dot += x * y;
            energy += x * x;
        }
        // Only the candidate's energy is divided out, since the template stays the same across one
        // search. A silent candidate scores 0.
        return energy > 0 ? dot / Math.sqrt(energy) : 0;
    }

    private static short clip(double value) {
        long rounded = Math.round(value);
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, rounded));
    }

    /**
     * Reads the source, processes it, writes the samples as PCM next to the result and wraps them
     * into the WAV, reporting the WAV path.
     */
    private static class ProcessTask extends TaskStatus {

        private final int pitch;
        private final int tempo;
        private final String sourceFilePath;
        private final String outputFilePath;

        ProcessTask(int pitch, int tempo, String sourceFilePath, String outputFilePath) {
            this.pitch = pitch;
            this.tempo = tempo;
            this.sourceFilePath = sourceFilePath;
            this.outputFilePath = outputFilePath;
        }

        @Override
        protected void execute() throws Exception {
            PcmAudio source = PcmAudio.read(sourceFilePath);
            short[] processed = process(source.samples, source.sampleRate, getPitchRatio(pitch), getTempoRatio(tempo));

            // The PCM sits beside the WAV under the same name without ".wav", which is
            // AudioFileManager.getProcessedPcmFilePath for the usual result names.
            String extension = AudioFileManager.getDefAudioExtension();
            // Example: ".../a50_70_output_t.wav" gives the PCM path ".../a50_70_output_t". A path
            // without that extension gets the PCM extension appended instead.
            String pcmFilePath = outputFilePath.endsWith(extension)
                    ? outputFilePath.substring(0, outputFilePath.length() - extension.length())
                    : outputFilePath + AudioFileManager.getPcmAudioExtension();
            new PcmAudio(source.sampleRate, processed).writePcm(pcmFilePath);
            // The WAV is mono at the source rate. A false return becomes an IOException, so
            // onFailed runs.
            if (!AudioPCMConvertUtils.converPcmToWav(pcmFilePath, outputFilePath, 1, source.sampleRate, true)) {
                throw new IOException("pcm to wav failed: " + outputFilePath);
            }
            handleCallback(outputFilePath);
        }
    }

    public interface OnProcessCompletedListener {
        void onComleted(String path);
    }
}
