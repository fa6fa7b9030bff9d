/* Stand-in for the Baidu TTS SDK (com.baidu.tts), not served on Maven Central: only the members this app calls. The real SDK synthesizes in Baidu's cloud; this one computes a stand-in voice locally. */
package com.baidu.tts.client;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The text-to-speech engine, one per process. Set the app id, the API key pair and the params,
 * then {@link #initTts(TtsMode)}; after that {@link #synthesize(String)} and {@link #speak(String)}
 * queue utterances that run one after another on the synthesizer's own thread and report through
 * the listener.
 *
 * <p>The voice: 16 kHz mono 16-bit PCM, one voiced syllable of 150 ms per character (harmonics of
 * a base pitch shaped by two formants under an attack/release envelope), 60 ms of silence per
 * space and 200 ms per punctuation mark. The base pitch comes from {@link #PARAM_SPEAKER}: "0"
 * standard female 220 Hz, "1" standard male 120 Hz, "2" bright male 140 Hz, "3" warm male 105 Hz,
 * "4" child 320 Hz; any other speaker id gets a fixed pitch between 100 and 300 Hz derived from
 * the id. The same text and speaker always give the same samples.
 */
public class SpeechSynthesizer {

    /** Voice (speaker id), e.g. "0" to "4". */
    public static final String PARAM_SPEAKER = "per";
    /** Audio encoding of the delivered data. */
    public static final String PARAM_AUDIO_RATE = "aue";
    /** Value of PARAM_AUDIO_RATE: raw PCM (16 kHz, mono, 16 bit). The only encoding delivered. */
    public static final String AUDIO_BITRATE_PCM = "pcm";

    /** initTts: no app id set. */
    static final int ERROR_NO_APP_ID = -100;
    /** initTts: API key or secret key missing. */
    static final int ERROR_NO_KEY = -101;
    /** initTts: no mode given. */
    static final int ERROR_NO_MODE = -102;
    /** speak/synthesize before a successful initTts. */
    static final int ERROR_NOT_INITIALIZED = -200;
    /** speak/synthesize with null or blank text. */
    static final int ERROR_EMPTY_TEXT = -201;
    /** PARAM_AUDIO_RATE asks for an encoding other than PCM. */
    static final int ERROR_UNSUPPORTED_AUDIO = -202;
    /** Synthesis failed (or a listener threw). */
    static final int ERROR_SYNTHESIS = -300;

    static final int SAMPLE_RATE = 16000;
    private static final int ENGINE_ONLINE = 1;
    private static final String TAG = "BaiduTTS";

    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    private final Map<String, String> params = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SpeechSynthesizer");
            t.setDaemon(true);
            return t;
        }
    });

    private Context context;
    private String appId;
    private String apiKey;
    private String secretKey;
    private volatile SpeechSynthesizerListener listener;
    private volatile boolean initialized;
    private int nextUtterance;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public synchronized int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** Returns 0 when an app id and both keys are set, else a negative error code. */
    public synchronized int initTts(TtsMode mode) {
        // The ids and keys are only checked for being set, not for being valid; with the real SDK,
        // wrong keys make online synthesis fail.
        int code = 0;
        if (mode == null) {
            code = ERROR_NO_MODE;
        } else if (isBlank(appId)) {
            code = ERROR_NO_APP_ID;
        } else if (isBlank(apiKey) || isBlank(secretKey)) {
            code = ERROR_NO_KEY;
        }
        initialized = code == 0;
        log("initTts(" + mode + ") = " + code);
        return code;
    }

    /** Synthesizes {@code text} and plays it. Returns 0 when the utterance is queued. */
    public int speak(String text) {
        return enqueue(text, true);
    }

    /** Synthesizes {@code text} without playing it. Returns 0 when the utterance is queued. */
    public int synthesize(String text) {
        return enqueue(text, false);
    }

    private int enqueue(final String text, final boolean play) {
        final String utteranceId;
        final String speaker;
        final String audio;
        final boolean ready;
        synchronized (this) {
            utteranceId = String.valueOf(nextUtterance++);
            speaker = params.get(PARAM_SPEAKER);
            audio = params.get(PARAM_AUDIO_RATE);
            ready = initialized;
        }
        final SpeechError rejection;
        if (!ready) {
            rejection = new SpeechError(ERROR_NOT_INITIALIZED, "engine not initialized: call initTts first");
        } else if (text == null || text.trim().isEmpty()) {
            rejection = new SpeechError(ERROR_EMPTY_TEXT, "text is empty");
        } else if (audio != null && !AUDIO_BITRATE_PCM.equals(audio)) {
            rejection = new SpeechError(ERROR_UNSUPPORTED_AUDIO, "unsupported audio encoding: " + audio);
        } else {
            rejection = null;
        }
        if (rejection != null) {
            log("utterance " + utteranceId + " rejected: " + rejection);
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    SpeechSynthesizerListener l = listener;
                    if (l != null) {
                        l.onError(utteranceId, rejection);
                    }
                }
            });
            return rejection.code;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runUtterance(utteranceId, text, speaker, play);
            }
        });
        return 0;
    }

    private void runUtterance(String utteranceId, String text, String speaker, boolean play) {
        SpeechSynthesizerListener l = listener;
        if (l == null) {
            return;
        }
        log("utterance " + utteranceId + ": " + text.length() + " chars, speaker " + speaker);
        Voice voice = new Voice(basePitch(speaker));
        AudioTrack track = null;
        try {
            l.onSynthesizeStart(utteranceId);
            if (play) {
                track = openTrack();
            }
            boolean speechStarted = false;
            int done = 0;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                i += Character.charCount(cp);
                done = i;
                byte[] pcm = voice.render(cp);
                l.onSynthesizeDataArrived(utteranceId, pcm, done, ENGINE_ONLINE);
                if (play) {
                    if (!speechStarted) {
                        speechStarted = true;
                        l.onSpeechStart(utteranceId);
                    }
                    if (track != null) {
                        track.write(pcm, 0, pcm.length);
                    }
                    l.onSpeechProgressChanged(utteranceId, done);
                }
            }
            l.onSynthesizeFinish(utteranceId);
            if (play) {
                l.onSpeechFinish(utteranceId);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "utterance " + utteranceId + " failed", e);
            l.onError(utteranceId, new SpeechError(ERROR_SYNTHESIS, String.valueOf(e)));
        } finally {
            if (track != null) {
                try {
                    track.stop();
                } catch (RuntimeException ignored) {
                }
                track.release();
            }
        }
    }

    /** A streaming AudioTrack for playback, or null when the device has none to give. */
    private static AudioTrack openTrack() {
        try {
            int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int bufferBytes = Math.max(min, SAMPLE_RATE / 5 * 2);
            AudioTrack track;
            if (Build.VERSION.SDK_INT < 23) {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferBytes, AudioTrack.MODE_STREAM);
            } else {
                track = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setSampleRate(SAMPLE_RATE)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .build())
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .setBufferSizeInBytes(bufferBytes)
                        .build();
            }
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                track.release();
                return null;
            }
            track.play();
            return track;
        } catch (RuntimeException e) {
            Log.w(TAG, "no audio output, speaking silently", e);
            return null;
        }
    }

    static double basePitch(String speaker) {
        if (speaker == null || speaker.isEmpty()) {
            return 220;
        }
        switch (speaker.trim()) {
            case "0":
                return 220;
            case "1":
                return 120;
            case "2":
                return 140;
            case "3":
                return 105;
            case "4":
                return 320;
            default:
                return 100 + Math.floorMod(speaker.hashCode() * 31 + 7, 201);
        }
    }

    /** Renders characters as short voiced syllables (or pauses) at one base pitch. */
    static final class Voice {
        private static final double SYLLABLE_S = 0.150;
        private static final double SPACE_S = 0.060;
        private static final double PAUSE_S = 0.200;
        private static final double ATTACK_S = 0.012;
        private static final double RELEASE_S = 0.040;
        private static final double PEAK = 0.35 * 32767;

        private final double basePitch;

        Voice(double basePitch) {
            this.basePitch = basePitch;
        }

        byte[] render(int cp) {
            if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)) {
                return new byte[samples(SPACE_S) * 2];
            }
            if (isPause(cp)) {
                return new byte[samples(PAUSE_S) * 2];
            }
            int n = samples(SYLLABLE_S);
            // The character picks the syllable's tone (a few semitones around the base pitch) and
            // its vowel colour (two formant frequencies).
            double semis = Math.floorMod(cp, 7) - 3;
            double f0 = basePitch * Math.pow(2, semis / 12.0);
            double glide = (Math.floorMod(cp / 7, 3) - 1) * 0.08;
            double f1 = 300 + Math.floorMod(cp, 5) * 120;
            double f2 = 900 + Math.floorMod(cp / 5, 7) * 250;
            int harmonics = Math.max(1, (int) (4000 / (f0 * (1 + Math.abs(glide)))));
            double[] amp = new double[harmonics + 1];
            double sum = 0;
            for (int k = 1; k <= harmonics; k++) {
                double f = k * f0;
                double g = 0.15 + Math.exp(-sq((f - f1) / 150)) + 0.7 * Math.exp(-sq((f - f2) / 220));
                amp[k] = g / k;
                sum += amp[k];
            }
            byte[] out = new byte[n * 2];
            double phase = 0;
            int attack = samples(ATTACK_S);
            int release = samples(RELEASE_S);
            for (int i = 0; i < n; i++) {
                double t = i / (double) n;
                double f = f0 * (1 + glide * (t - 0.5));
                phase += 2 * Math.PI * f / SAMPLE_RATE;
                double v = 0;
                for (int k = 1; k <= harmonics; k++) {
                    v += amp[k] * Math.sin(k * phase);
                }
                double env = 1;
                if (i < attack) {
                    env = 0.5 - 0.5 * Math.cos(Math.PI * i / attack);
                } else if (i >= n - release) {
                    env = 0.5 - 0.5 * Math.cos(Math.PI * (n - 1 - i) / release);
                }
                int s = (int) Math.round(PEAK * env * v / sum);
                out[2 * i] = (byte) s;
                out[2 * i + 1] = (byte) (s >> 8);
            }
            return out;
        }

        private static boolean isPause(int cp) {
            switch (Character.getType(cp)) {
                case Character.CONNECTOR_PUNCTUATION:
                case Character.DASH_PUNCTUATION:
                case Character.START_PUNCTUATION:
                case Character.END_PUNCTUATION:
                case Character.INITIAL_QUOTE_PUNCTUATION:
                case Character.FINAL_QUOTE_PUNCTUATION:
                case Character.OTHER_PUNCTUATION:
                case Character.CONTROL:
                    return true;
                default:
                    return false;
            }
        }

        private static int samples(double seconds) {
            return (int) Math.round(seconds * SAMPLE_RATE);
        }

        private static double sq(double x) {
            return x * x;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void log(String message) {
        if (LoggerProxy.isPrintable()) {
            Log.i(TAG, message);
        }
    }
}
