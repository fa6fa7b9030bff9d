/* Stand-in for RxFFmpeg (io.microshow.rxffmpeg), not served on Maven Central: only the members this app calls. Runs the app's one kind of FFmpeg command (WAV to MP3) with the served jump3r. */
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import cafe.adriel.androidaudioconverter.Mp3Transcoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.concurrent.Executor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs FFmpeg-style commands. Understood: {@code [ffmpeg] [-y] -i <in.wav> [-ar <Hz>] [-ac <1|2>]
 * [-ab|-b:a <bitrate, e.g. 16k>] [-f mp3] [-acodec|-c:a libmp3lame] [-vn] <out.mp3>}; the input
 * must be a PCM WAV file. Anything else fails with onError. The command runs on an I/O thread;
 * the subscriber hears progress, finish and errors on the main thread.
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final int DEFAULT_KBPS = 128;

    private final Scheduler mainThread = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** A cold Flowable: the command runs once for each subscription. */
    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.create(new FlowableOnSubscribe<RxFFmpegProgress>() {
            @Override
            public void subscribe(final FlowableEmitter<RxFFmpegProgress> emitter) {
                try {
                    // Unlike RxFFmpeg, which hands the whole command to its native FFmpeg build,
                    // this stub understands only the WAV-to-MP3 subset parsed below and encodes
                    // with Mp3Transcoder, so any other command ends in onError.
                    Command cmd = Command.parse(command);
                    if (!cmd.input.isFile()) {
                        throw new FileNotFoundException(cmd.input + ": No such file or directory");
                    }
                    final int[] lastPercent = {-1};
                    Mp3Transcoder.encode(cmd.input, cmd.output, cmd.sampleRate, cmd.channels, cmd.kbps,
                            new Mp3Transcoder.Progress() {
                                @Override
                                public boolean onProgress(long done, long total, int rate) {
                                    if (emitter.isCancelled()) {
                                        return false;
                                    }
                                    int percent = total == 0 ? 100 : (int) (done * 100 / total);
                                    if (percent != lastPercent[0]) {
                                        lastPercent[0] = percent;
                                        emitter.onNext(new RxFFmpegProgress(percent, done * 1000000L / rate));
                                    }
                                    return true;
                                }
                            });
                    if (lastPercent[0] != 100) {
                        emitter.onNext(new RxFFmpegProgress(100, 0));
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    if (!emitter.isCancelled()) {
                        emitter.tryOnError(e);
                    }
                }
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread);
    }

    /** The parts of a command line this stand-in acts on. */
    static final class Command {
        File input;
        File output;
        int sampleRate;
        int channels;
        int kbps = DEFAULT_KBPS;
        String format;

        static Command parse(String[] args) {
            if (args == null || args.length == 0) {
                throw new IllegalArgumentException("empty command");
            }
            Command c = new Command();
            int i = 0;
            if ("ffmpeg".equals(args[0])) {
                i++;
            }
            for (; i < args.length; i++) {
                String a = args[i];
                if (a == null) {
                    throw new IllegalArgumentException("null argument at " + i);
                }
                if (!a.startsWith("-") || a.equals("-")) {
                    if (c.output != null) {
                        throw new IllegalArgumentException("more than one output: " + a);
                    }
                    c.output = new File(a);
                    continue;
                }
                switch (a) {
                    case "-y":
                    case "-vn":
                    case "-hide_banner":
                        break;
                    case "-i":
                        if (c.input != null) {
                            throw new IllegalArgumentException("only one input is supported");
                        }
                        c.input = new File(value(args, ++i, a));
                        break;
                    case "-ar":
                        c.sampleRate = positive(value(args, ++i, a), a);
                        break;
                    case "-ac":
                        c.channels = positive(value(args, ++i, a), a);
                        if (c.channels > 2) {
                            throw new IllegalArgumentException("MP3 holds at most 2 channels, not " + c.channels);
                        }
                        break;
                    case "-ab":
                    case "-b:a":
                        c.kbps = bitrate(value(args, ++i, a));
                        break;
                    case "-f":
                        c.format = value(args, ++i, a);
                        // FFmpeg takes any output format it was built with; here -f accepts only
                        // mp3.
                        if (!"mp3".equals(c.format)) {
                            throw new IllegalArgumentException("unsupported output format: " + c.format);
                        }
                        break;
                    case "-acodec":
                    case "-c:a":
                    case "-codec:a": {
                        String codec = value(args, ++i, a);
                        if (!"libmp3lame".equals(codec) && !"mp3".equals(codec)) {
                            throw new IllegalArgumentException("unsupported audio codec: " + codec);
                        }
                        break;
                    }
                    case "-loglevel":
                    case "-v":
                        value(args, ++i, a);
                        break;
                    // Options FFmpeg itself accepts, such as -ss, -t or -af, are refused here
                    // instead of being applied.
                    default:
                        throw new IllegalArgumentException("unsupported option: " + a);
                }
            }
            if (c.input == null) {
                throw new IllegalArgumentException("no input (-i) given");
            }
            if (c.output == null) {
                throw new IllegalArgumentException("no output file given");
            }
            // Without -f, the output name must end in .mp3, where FFmpeg would pick the format
            // from any extension it knows.
            if (c.format == null && !c.output.getName().toLowerCase(Locale.US).endsWith(".mp3")) {
                throw new IllegalArgumentException("only MP3 output is supported: " + c.output);
            }
            return c;
        }

        private static String value(String[] args, int i, String option) {
            if (i >= args.length || args[i] == null) {
                throw new IllegalArgumentException("option " + option + " needs a value");
            }
            return args[i];
        }

        private static int positive(String s, String option) {
            try {
                int v = Integer.parseInt(s.trim());
                if (v > 0) {
                    return v;
                }
            } catch (NumberFormatException ignored) {
            }
            throw new IllegalArgumentException("bad value for " + option + ": " + s);
        }

        /** "16k", "128K", "128000" or "1.5M" in bits per second, returned in kbps. */
        private static int bitrate(String s) {
            String t = s.trim().toLowerCase(Locale.US);
            double factor = 1;
            if (t.endsWith("k")) {
                factor = 1000;
                t = t.substring(0, t.length() - 1);
            } else if (t.endsWith("m")) {
                factor = 1000000;
                t = t.substring(0, t.length() - 1);
            }
            try {
                int kbps = (int) Math.round(Double.parseDouble(t) * factor / 1000);
                if (kbps > 0) {
                    return kbps;
                }
            } catch (NumberFormatException ignored) {
            }
            throw new IllegalArgumentException("bad bitrate: " + s);
        }
    }
}
