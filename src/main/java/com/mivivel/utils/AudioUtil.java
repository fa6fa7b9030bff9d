/*
 * Thin wrappers over the system AudioManager that read the maximum level of the music stream and
 * set its current level.
 */
package com.mivivel.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.mivivel.base.BaseApplication;

public class AudioUtil {
    private static final String TAG = "AudioUtils";

    /**
     * A default level on the same scale as getMaxVolume.
     */
    public static final int DEF_VOLUME = 7;

    private static AudioManager getAudioManager() {
        Context context = BaseApplication.getInstance().getBaseContext();
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager;
    }

    public static int getMaxVolume() {
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(int volume, int flags) {
        Log.d(TAG, "set volume " + volume);
        // The volume and flags are passed straight to AudioManager for STREAM_MUSIC with no range
        // check here.
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
    }

}
