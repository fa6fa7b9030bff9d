/*
 * Turns a WAV or MP3 file into one mono track of signed 16-bit samples with its rate, and turns
 * samples back into raw little-endian PCM bytes. read loads the whole file into memory and checks
 * for a RIFF/WAVE header. A WAV is walked chunk by chunk; anything else is fed to the JLayer MP3
 * decoder. Both paths average the channels into one sample per frame. resample does linear
 * interpolation, which toSampleRate uses to change the rate, and toLittleEndian and writePcm turn
 * samples back into bytes.
 */
package com.mivivel.business.audio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Mono 16-bit samples and their rate, read from a WAV (PCM 16 bit, any rate and channel count) or
 * an MP3 file. Several channels are averaged into one. Shared by AudioProcesser, AudioMixer and
 * TransPCMHandler.
 */
final class PcmAudio {

    /**
     * The rate the app records, synthesizes and mixes at.
     */
    static final int DEF_SAMPLE_RATE = 16000;

    final int sampleRate;
    final short[] samples;

    /**
     * Stores the array passed in as it is, and toSampleRate returns this instance when the rate
     * already matches, so a caller that changes samples changes the shared array.
     */
    PcmAudio(int sampleRate, short[] samples) {
        this.sampleRate = sampleRate;
        this.samples = samples;
    }

    /**
     * The byte count includes what BufferedInputStream has read ahead, so it can run ahead of the
     * decoded audio; decodeMp3 caps it at totalBytes.
     */
    interface OnDecodeProgressListener {
        void onProgress(long readBytes, long totalBytes);
    }

    /**
     * Reads a WAV file, or, when the file does not start with a RIFF/WAVE header, decodes it as
     * MP3.
     */
    static PcmAudio read(String path) throws IOException {
        File file = new File(path);
        // A missing path or a directory fails here with FileNotFoundException rather than reading
        // as empty.
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        byte[] bytes = readAll(file);
        if (isWav(bytes)) {
            return readWav(bytes);
        }
        // Anything without the WAV header, including an empty or truncated file, goes to the MP3
        // decoder, which throws "no mp3 frames" when it finds no frame.
        return decodeMp3(new ByteArrayInputStream(bytes), bytes.length, null);
    }

    private static boolean isWav(byte[] bytes) {
        // Needs 12 bytes: "RIFF" at 0, the RIFF size at 4, "WAVE" at 8.
        return bytes.length >= 12 && ascii(bytes, 0).equals("RIFF") && ascii(bytes, 8).equals("WAVE");
    }

    /**
     * Walks the RIFF chunks for "fmt " and "data". A data size of 0 or one past the end of the
     * file (left by a writer that never patched it) is read as "up to the end of the file".
     */
    private static PcmAudio readWav(byte[] bytes) throws IOException {
        // These defaults (PCM, mono, 16 kHz, 16 bit) stand when no usable fmt chunk comes before
        // data.
        int format = 1;
        int channels = 1;
        int sampleRate = DEF_SAMPLE_RATE;
        int bitsPerSample = 16;
        int dataStart = -1;
        long dataLength = 0;
        // Chunks begin after the 12-byte RIFF header; each has a 4-byte id and a 4-byte
        // little-endian size.
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            String id = ascii(bytes, pos);
            // The mask reads the size as unsigned, so a size of 2^31 or more stays positive.
            long size = readInt(bytes, pos + 4) & 0xFFFFFFFFL;
            int body = pos + 8;
            // A fmt chunk needs 16 bytes: format tag at 0, channels at 2, rate at 4, bits per
            // sample at 14; a shorter one is skipped.
            if (id.equals("fmt ") && body + 16 <= bytes.length) {
                format = readShort(bytes, body);
                channels = readShort(bytes, body + 2);
                sampleRate = readInt(bytes, body + 4);
                bitsPerSample = readShort(bytes, body + 14);
            } else if (id.equals("data")) {
                dataStart = body;
                long available = bytes.length - body;
                // With a 1000-byte file and the data body at 44, 956 bytes are available, so a
                // stated size of 0 or of 5000 becomes 956.
                dataLength = (size == 0 || size > available) ? available : size;
                break;
            }
            // RIFF pads an odd-sized chunk with one byte, which (size & 1) skips: size 5 at
            // position 36 moves on to 36 + 8 + 5 + 1 = 50.
            pos = (int) Math.min(Integer.MAX_VALUE, body + size + (size & 1));
        }
        // 0xFFFE is WAVE_FORMAT_EXTENSIBLE, which carries plain PCM here as well.
        if (dataStart < 0 || (format != 1 && format != 0xFFFE) || bitsPerSample != 16
                || channels <= 0 || sampleRate <= 0) {
            throw new IOException("unsupported wav: format " + format + ", " + bitsPerSample + " bit");
        }
        int frameBytes = channels * 2;
        // A trailing partial frame is dropped: 1003 data bytes in stereo (4 bytes a frame) give
        // 250 frames.
        int frames = (int) (dataLength / frameBytes);
        short[] mono = new short[frames];
        for (int i = 0; i < frames; i++) {
            int offset = dataStart + i * frameBytes;
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                // readShort gives 0..65535; the cast makes it signed, so 0xFFFF becomes -1.
                sum += (short) readShort(bytes, offset + c * 2);
            }
            // Integer division truncates toward zero: stereo 3 and 4 give 3, and -3 and -4 give
            // -3.
            mono[i] = (short) (sum / channels);
        }
        return new PcmAudio(sampleRate, mono);
    }

    /**
     * Decodes MP3 frames with JLayer, reporting how much of the input has been read after each
     * frame.
     */
    static PcmAudio decodeMp3(InputStream input, long totalBytes, OnDecodeProgressListener listener) throws IOException {
        // Held in an array so the anonymous stream below can update it.
        final long[] readBytes = {0};
        InputStream counting = new FilterInputStream(input) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0) {
                    readBytes[0]++;
                }
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) {
                    readBytes[0] += n;
                }
                return n;
            }
        };
        Bitstream bitstream = new Bitstream(new BufferedInputStream(counting));
        Decoder decoder = new Decoder();
        // Starts at one second at 16 kHz and grows to at least double whenever a frame would not
        // fit.
        short[] mono = new short[DEF_SAMPLE_RATE];
        int size = 0;
        int sampleRate = 0;
        try {
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                // Keeps a reported channel count of 0 from dividing by zero.
                int channels = Math.max(1, output.getChannelCount());
                sampleRate = output.getSampleFrequency();
                short[] buffer = output.getBuffer();
                int length = output.getBufferLength();
                if (size + length / channels > mono.length) {
                    mono = Arrays.copyOf(mono, Math.max(mono.length * 2, size + length / channels));
                }
                // Steps over the interleaved buffer one frame at a time; a leftover shorter than
                // one frame is ignored.
                for (int i = 0; i + channels <= length; i += channels) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += buffer[i + c];
                    }
                    mono[size++] = (short) (sum / channels);
                }
                // Each decoded frame must be closed before readFrame moves on to the next one.
                bitstream.closeFrame();
                if (listener != null) {
                    listener.onProgress(Math.min(readBytes[0], totalBytes), totalBytes);
                }
            }
        } catch (JavaLayerException e) {
            throw new IOException(e);
        } finally {
            try {
                bitstream.close();
            } catch (BitstreamException e) {
                e.printStackTrace();
            }
        }
        // sampleRate is only set inside the loop, so 0 here means no frame was decoded.
        if (sampleRate <= 0) {
            throw new IOException("no mp3 frames");
        }
        // Trims the slack left by growing the buffer.
        return new PcmAudio(sampleRate, Arrays.copyOf(mono, size));
    }

    /**
     * The same sound at another sample rate.
     */
    PcmAudio toSampleRate(int rate) {
        if (rate == sampleRate) {
            return this;
        }
        // The step is old rate over new: 44100 to 16000 gives a step of 2.75625, so 44100 samples
        // become 16000.
        return new PcmAudio(rate, resample(samples, (double) sampleRate / rate));
    }

    /**
     * Linear-interpolation resampling: output sample n is read at input position n * step. A step
     * above 1 shortens the sound and raises its pitch by that factor.
     */
    static short[] resample(short[] input, double step) {
        if (input.length == 0) {
            return new short[0];
        }
        // Truncates: 10 samples at step 3 give 3 outputs, read at positions 0, 3 and 6.
        int outLength = (int) (input.length / step);
        short[] output = new short[outLength];
        for (int n = 0; n < outLength; n++) {
            double position = n * step;
            int index = (int) position;
            double fraction = position - index;
            // Clamping to the last index keeps the index + 1 read in bounds at the end, where the
            // final sample is then repeated.
            int a = input[Math.min(index, input.length - 1)];
            int b = input[Math.min(index + 1, input.length - 1)];
            // a = 100, b = 200 and fraction 0.25 give 125.
            output[n] = (short) Math.round(a + (b - a) * fraction);
        }
        return output;
    }

    /**
     * Writes the samples as raw 16-bit little-endian PCM.
     */
    void writePcm(String path) throws IOException {
        File file = new File(path);
        // Creates the parent folders so a result can go into a new directory; the result of mkdirs
        // is not checked.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(toLittleEndian(samples, 0, samples.length));
        }
    }

    static byte[] toLittleEndian(short[] source, int offset, int length) {
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            short s = source[offset + i];
            // Low byte first: 0x1234 is written as 0x34, 0x12, and -1 as 0xFF, 0xFF.
            bytes[i * 2] = (byte) s;
            bytes[i * 2 + 1] = (byte) (s >> 8);
        }
        return bytes;
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Sizes the buffer to the file length, capped to what an int can hold.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(file.length(), Integer.MAX_VALUE));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String ascii(byte[] bytes, int offset) {
        char[] chars = new char[4];
        for (int i = 0; i < 4; i++) {
            // The & 0xFF keeps each byte in 0..255, so ids compare as plain ASCII text.
            chars[i] = (char) (bytes[offset + i] & 0xFF);
        }
        return new String(chars);
    }

    private static int readShort(byte[] bytes, int offset) {
        // Little-endian and unsigned, 0..65535; callers cast to short where a signed sample is
        // meant.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    private static int readInt(byte[] bytes, int offset) {
        // Little-endian 32-bit; a top byte of 0x80 or more makes the int negative, which readWav
        // masks for sizes and rejects for rates.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8
                | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }
}
