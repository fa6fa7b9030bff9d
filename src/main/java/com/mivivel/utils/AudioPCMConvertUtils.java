package com.mivivel.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PCM 转 WAV：在 16 位小端 PCM 数据前写入 44 字节的 WAV 文件头。
 */
public class AudioPCMConvertUtils {

    /**
     * The app records and synthesizes 16 kHz mono, so that is what the short form assumes.
     */
    private static final int DEF_CHANNELS = 1;
    private static final int DEF_SAMPLE_RATE = 16000;
    private static final int BITS_PER_SAMPLE = 16;
    /**
     * RIFF header 12 bytes, plus fmt chunk 8 + 16, plus data chunk header 8, makes 44.
     */
    private static final int WAV_HEADER_SIZE = 44;

    /**
     * 16 kHz 单声道 PCM 转 WAV
     *
     * @param inPcmFilePath   PCM 文件
     * @param outWavFilePath  WAV 文件
     * @param isDeletePcmFile 转换成功后是否删除 PCM 文件
     * @return 是否转换成功
     */
    public static boolean converPcmToWav(String inPcmFilePath, String outWavFilePath, boolean isDeletePcmFile) {
        return converPcmToWav(inPcmFilePath, outWavFilePath, DEF_CHANNELS, DEF_SAMPLE_RATE, isDeletePcmFile);
    }

    /**
     * PCM 转 WAV
     *
     * @param inPcmFilePath   PCM 文件（16 位小端，多声道时交错存放）
     * @param outWavFilePath  WAV 文件，已存在时覆盖
     * @param channels        声道数
     * @param sampleRate      采样率
     * @param isDeletePcmFile 转换成功后是否删除 PCM 文件
     * @return 是否转换成功；PCM 文件不存在或读写失败时为 false，且不留下 WAV 文件
     */
    public static boolean converPcmToWav(String inPcmFilePath, String outWavFilePath, int channels, int sampleRate, boolean isDeletePcmFile) {
        // Bad arguments are rejected before any file is touched, so this false leaves the disk
        // unchanged.
        if (inPcmFilePath == null || outWavFilePath == null || channels <= 0 || sampleRate <= 0) {
            return false;
        }
        File pcmFile = new File(inPcmFilePath);
        if (!pcmFile.isFile()) {
            return false;
        }
        File wavFile = new File(outWavFilePath);
        // A failed mkdirs is not checked; opening the output below then throws and the result is
        // false.
        if (wavFile.getParentFile() != null) {
            wavFile.getParentFile().mkdirs();
        }

        // A trailing odd byte would split a sample, so only whole samples are declared and copied.
        long dataLength = pcmFile.length() & ~1L;
        // The header declares dataLength before any copying, so the copy must stop at exactly that
        // many bytes.
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcmFile));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(wavFile))) {
            out.write(getWavHeader(dataLength, channels, sampleRate));
            byte[] buffer = new byte[8192];
            long left = dataLength;
            int read;
            // Capping each read keeps the dropped odd byte out, e.g. 32001 bytes copy as 32000.
            // End of file also ends the loop early.
            while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, read);
                left -= read;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only the partial WAV is removed; the PCM is deleted only on success.
            wavFile.delete();
            return false;
        }

        // The delete result is ignored, so the method still reports success if it fails.
        if (isDeletePcmFile) {
            pcmFile.delete();
        }
        return true;
    }

    /**
     * Canonical RIFF/WAVE header for 16-bit PCM: "fmt " chunk of 16 bytes, then the "data" chunk.
     */
    private static byte[] getWavHeader(long dataLength, int channels, int sampleRate) {
        // Bytes per frame: 2 for mono, 4 for stereo.
        int blockAlign = channels * BITS_PER_SAMPLE / 8;
        // e.g. 16000 Hz × 2 bytes = 32000 bytes per second.
        long byteRate = (long) sampleRate * blockAlign;
        byte[] header = new byte[WAV_HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        // The RIFF size counts everything after this field: data length + 36.
        putInt(header, 4, dataLength + WAV_HEADER_SIZE - 8);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        // The fmt chunk size; 16 is the plain PCM layout with no extension fields.
        putInt(header, 16, 16);
        putShort(header, 20, 1);            // PCM
        putShort(header, 22, channels);
        putInt(header, 24, sampleRate);
        putInt(header, 28, byteRate);
        putShort(header, 32, blockAlign);
        putShort(header, 34, BITS_PER_SAMPLE);
        putAscii(header, 36, "data");
        // Only the low 32 bits are stored, so the data must stay below 4 GiB.
        putInt(header, 40, dataLength);
        return header;
    }

    /**
     * Each char is cast to one byte, so the text must be ASCII.
     */
    private static void putAscii(byte[] header, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            header[offset + i] = (byte) text.charAt(i);
        }
    }

    /**
     * Little-endian as WAV requires, lowest byte first: 32000 (0x7D00) is written 00 7D 00 00.
     */
    private static void putInt(byte[] header, int offset, long value) {
        header[offset] = (byte) value;
        header[offset + 1] = (byte) (value >> 8);
        header[offset + 2] = (byte) (value >> 16);
        header[offset + 3] = (byte) (value >> 24);
    }

    /**
     * Little-endian 16-bit; any higher bits of value are dropped.
     */
    private static void putShort(byte[] header, int offset, int value) {
        header[offset] = (byte) value;
        header[offset + 1] = (byte) (value >> 8);
    }
}
