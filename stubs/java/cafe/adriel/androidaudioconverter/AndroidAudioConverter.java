/* Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter), not served on Maven Central: only the members this app calls. Encodes with the served jump3r instead of FFmpeg. */
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

/**
 * Converts a WAV file (integer or float PCM, any rate and channel count) to MP3 at 128 kbps,
 * keeping its rate and channels. The result is written next to the input under the same name
 * with the extension ".mp3", replacing any file there. The work runs on a background thread; the
 * callback is called once, on the main thread.
 */
public class AndroidAudioConverter {

    private static final int BIT_RATE_KBPS = 128;

    private final Context context;
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter(Context context) {
        // The context is kept but never used here; the library uses it to run FFmpeg.
        this.context = context;
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter(context);
    }

    public AndroidAudioConverter setFile(File originalFile) {
        this.audioFile = originalFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Starts the conversion. Nothing happens without a callback, as the library does. */
    public void convert() {
        final IConvertCallback cb = callback;
        if (cb == null) {
            return;
        }
        final File in = audioFile;
        if (in == null || !in.isFile()) {
            deliver(cb, null, new FileNotFoundException("File not exists: " + in));
            return;
        }
        if (!in.canRead()) {
            deliver(cb, null, new IOException("Can't read the file. Missing permission?"));
            return;
        }
        if (format != AudioFormat.MP3) {
            deliver(cb, null, new IllegalArgumentException("Unsupported target format: " + format));
            return;
        }
        final File out = convertedFile(in);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Mp3Transcoder.encode(in, out, 0, 0, BIT_RATE_KBPS, null);
                    deliver(cb, out, null);
                } catch (Exception e) {
                    deliver(cb, null, e);
                }
            }
        }, "AndroidAudioConverter");
        worker.setDaemon(true);
        worker.start();
    }

    private static File convertedFile(File in) {
        String name = in.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(in.getAbsoluteFile().getParentFile(), base + ".mp3");
    }

    private static void deliver(final IConvertCallback cb, final File result, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    cb.onSuccess(result);
                } else {
                    cb.onFailure(error);
                }
            }
        });
    }
}
