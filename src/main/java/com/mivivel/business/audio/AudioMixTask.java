/*
 * Mixes a voice file with a background file and turns the result into a WAV file. execute opens
 * the PCM output, gives both paths to an AudioMixer, and gets mixed chunks through a listener that
 * appends them to the stream. On completion the stream is closed, the PCM is converted to
 * pcmFilePath plus ".wav", and that path is passed to handleCallback. Mixer error codes are string
 * resource ids, turned into an exception message for handleException.
 */
package com.mivivel.business.audio;

import com.mivivel.common.task.TaskStatus;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.AudioPCMConvertUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioMixTask extends TaskStatus {

    private String pcmFilePath;
    private String audioFilePath;
    private String bgAudioFilePath;

    public AudioMixTask(String pcmFile, String audioFile, String bgAudioFile){
        pcmFilePath = pcmFile;
        audioFilePath = audioFile;
        bgAudioFilePath = bgAudioFile;
    }

    @Override
    protected void execute() throws Exception {

        File pcmMixAudioFile = new File(pcmFilePath);
        // The stream stays open across the listener callbacks and is closed only in onMixComplete.
        final FileOutputStream mixTempOutStream = new FileOutputStream(pcmMixAudioFile);

        AudioMixer audioMixer = AudioMixer.createAudioMixer();
        audioMixer.setOnAudioMixListener(new AudioMixer.OnAudioMixListener() {

            @Override
            public void onMixing(byte[] mixData) throws IOException {
                mixTempOutStream.write(mixData);
            }

            @Override
            public void onMixError(int code) {
                Exception mExepction = new Exception(ResourceHelper.getString(code));
                handleException(mExepction);
            }

            @Override
            public void onMixComplete() {
                try {
                    mixTempOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                AudioPCMConvertUtils.converPcmToWav(pcmFilePath, pcmFilePath+AudioFileManager.getDefAudioExtension(), true);
                handleCallback(pcmFilePath+AudioFileManager.getDefAudioExtension());
            }
        });

        String[] audioPaths = new String[2];
        audioPaths[0] = audioFilePath;
        audioPaths[1] = bgAudioFilePath;
        audioMixer.mixAudios(audioPaths);
    }

}
