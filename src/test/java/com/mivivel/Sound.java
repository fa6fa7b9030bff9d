package com.mivivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The tests' microphone and ear: a sine tone that the app records through Robolectric's
 * AudioRecord, the files the app's MediaPlayer is given, and the length and pitch of the 16 kHz
 * mono WAV files the app writes.
 */
public final class Sound {

    public static final int RATE = 16000;

    /**
     * Samples the microphone still has to give; the recorder hears nothing more until speak().
     */
    private static final AtomicInteger toSpeak = new AtomicInteger();

    private Sound() {
    }

    /**
     * From now on the microphone hears a sine tone of hz.
     */
    public static void microphone(double hz) {
        // Drops samples left over from an earlier speak(), so the new tone is heard only when
        // asked for.
        toSpeak.set(0);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the sine's phase runs on without a jump between
            // buffers.
            private long heard;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int n = Math.min(size, toSpeak.get());
                if (n == 0) {
                    // With nothing to say yet, the short sleep keeps a recorder that polls in a
                    // loop from spinning.
                    pause();
                    return 0;
                }
                for (int i = 0; i < n; i++) {
                    // An amplitude of 10000 stays well inside a short's range of ±32767.
                    buffer[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * hz * (heard + i) / RATE));
                }
                heard += n;
                toSpeak.addAndGet(-n);
                return n;
            }
        });
    }

    /**
     * Says that many seconds of the tone and waits until the recorder has heard them.
     */
    public static void speak(double seconds) {
        // For example, 0.5 s gives 8000 samples at 16 kHz.
        toSpeak.set((int) Math.round(seconds * RATE));
        long end = System.currentTimeMillis() + 15000;
        while (toSpeak.get() > 0) {
            if (System.currentTimeMillis() > end) {
                fail("the recorder did not listen");
            }
            pause();
        }
    }

    /**
     * Lets the app's MediaPlayer prepare any file (a second long), noting each one in played.
     */
    public static void listen(List<DataSource> played) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every file is reported as 1000 ms long and prepared with no delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    public static DataSource file(String path) {
        return DataSource.toDataSource(path);
    }

    /**
     * The samples of a WAV the app wrote, which must be 16 kHz mono 16 bit.
     */
    public static short[] samples(String wavPath) throws IOException {
        return samples(Files.newInputStream(Paths.get(wavPath)));
    }

    public static short[] samples(InputStream wav) throws IOException {
        byte[] bytes;
        try (InputStream in = wav) {
            bytes = in.readAllBytes();
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // Fixed offsets of the plain 44-byte WAV header: channels at 22 (1 means mono), sample
        // rate at 24, bits per sample at 34, data size in bytes at 40, and samples from 44 on.
        // Only this layout is read, so the data chunk must follow fmt directly.
        assertEquals(1, buffer.getShort(22));
        assertEquals(RATE, buffer.getInt(24));
        assertEquals(16, buffer.getShort(34));
        // Each sample is two bytes, so 32000 data bytes are 16000 samples, one second.
        short[] samples = new short[buffer.getInt(40) / 2];
        buffer.position(44);
        buffer.asShortBuffer().get(samples);
        return samples;
    }

    public static double seconds(short[] samples) {
        return samples.length / (double) RATE;
    }

    /**
     * The frequency of a tone, from its zero crossings.
     */
    public static double pitch(short[] samples) {
        int crossings = 0;
        for (int i = 1; i < samples.length; i++) {
            // A zero sample counts as positive.
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                crossings++;
            }
        }
        // A cycle has two crossings. A 440 Hz tone over one second gives about 880 crossings,
        // which yields 440.
        return crossings / 2.0 / seconds(samples);
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
