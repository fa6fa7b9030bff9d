/*
 * Waits for another app to start capturing from the microphone and then plays one audio file.
 * onStartCommand reads the file path and voice id from the start intent and calls monitor(). On
 * Android N and later, monitor() registers an AudioRecordingCallback; on older versions it
 * requests audio focus and starts a once-per-second timeout loop. Either trigger calls
 * playAudio(), which lazily builds one AudioPlayer and plays the stored path unless the static
 * shouldPlay flag was cleared by stopPlay(). Each start command sets shouldPlay and activateVerify
 * back to true.
 */
package com.mivivel.business.autosend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.mivivel.R;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.dub.selfmade.SelfMadePresenter;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.ToastUtil;

import java.util.List;

public class AutoSendService extends Service {

    private static final String TAG = "AutoSendService";
    /**
     * Fetched from the application context when the field initialises, before onCreate runs, and
     * shared by both the recording and the focus paths.
     */
    private final AudioManager audioManager =
            (AudioManager) BaseApplication.getInstance().getBaseContext()
                    .getSystemService(Context.AUDIO_SERVICE);
    private AudioManager.AudioRecordingCallback recordingCallback = null;
    private AudioManager.OnAudioFocusChangeListener afChangeListener = null;
    private AudioPlayer audioPlayer;
    private String filePath;
    /**
     * Static, so stopPlay() can clear it without a service reference; it is set back to true on
     * every start command.
     */
    private static boolean shouldPlay = true;

    private int voiceId;
    /**
     * Static guard so the activation request goes out at most once per start command; the first
     * microphone match clears it.
     */
    private static boolean activateVerify = true;
    /**
     * Counts ticks of the timeout runnable; it is reset to 0 on timeout and when playback
     * completes.
     */
    private int loopCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-armed before the extras are read so that an earlier stopPlay() does not block this
        // run.
        shouldPlay = true;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                filePath = (String) bundle.get("filepath");
                voiceId = bundle.getInt("voiceId");
                activateVerify = true;
                // Monitoring starts only when the intent carries extras; an intent without extras
                // does nothing.
                monitor();
            }
        } else {
            // A null intent, as the system passes when it restarts a sticky service, only shows an
            // error toast.
            ToastUtil.show(R.string.toast_service_star_error);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind and the service works only through start commands.
        return null;
    }

    private final Handler handler = new Handler();
    /**
     * Timeout for the focus path before Android N. Each run counts one tick, and after 180 ticks
     * it stops listening. run() re-posts itself every second until the timeout stops the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loopCount++;
            // At 1000 ms per tick, 180 ticks is about three minutes of waiting.
            if (loopCount > 180) {
                Log.d(TAG, "超时");
                handler.removeCallbacks(this);
                loopCount = 0;
                ToastUtil.show(ResourceHelper.getString(R.string.toast_service_send_time_out), 0);
                // Mirrors the version check in monitor() so that whichever listener was installed
                // is the one removed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    audioManager.unregisterAudioRecordingCallback(recordingCallback);
                } else {
                    audioManager.abandonAudioFocus(afChangeListener);
                }
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };


    private void monitor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Created once per service instance and reused; every start command registers it
            // again.
            if (recordingCallback == null) {
                recordingCallback = new AudioManager.AudioRecordingCallback() {
                    @Override
                    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                        super.onRecordingConfigChanged(configs);
                        // The list holds the currently active recordings; an empty list means
                        // recording stopped, so nothing is played.
                        int activeSize = configs.size();
                        if (activeSize != 0) {
                            for (int i = 0; i < activeSize; i++) {
                                AudioRecordingConfiguration e = configs.get(i);
                                // Only clients recording from the MIC source trigger playback;
                                // other sources are ignored.
                                if (e.getClientAudioSource() == MediaRecorder.AudioSource.MIC){
                                    // Unregistered before playing so that later configuration
                                    // changes do not replay the clip.
                                    audioManager.unregisterAudioRecordingCallback(this);
                                    // voiceId is 0 when the extra was absent, because getInt
                                    // defaults to 0; in that case no activation request is sent.
                                    if (voiceId != 0 && activateVerify){
                                        activateVerify = false;
                                        SelfMadePresenter selfMadePresenter=new SelfMadePresenter(getBaseContext());
                                        selfMadePresenter.requestActivateCallback(1,voiceId,()->{});
                                    }
                                    playAudio();
                                }
                            }
                        }
                    }
                };
            }
            audioManager.registerAudioRecordingCallback(recordingCallback, null);
        } else {
            // 请求长期的音频焦点，为了获取焦点状态改变通知，需要监听音频焦点
            if (afChangeListener == null) {
                afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        // 获取到音频焦点，播放音频
                        handler.removeCallbacks(runnable);
                        // Any focus change, whether gain or loss, cancels the timeout and plays
                        // the clip, then focus is released.
                        playAudio();
                        audioManager.abandonAudioFocus(this);
                    }
                };
            }
            audioManager.requestAudioFocus(afChangeListener, -2, AudioManager.AUDIOFOCUS_GAIN);
            // Starts the timeout loop that stops waiting if no focus change arrives.
            handler.postDelayed(runnable, 1000);
        }

    }

    private void playAudio() {
        // After stopPlay() every trigger returns here until the next start command.
        if (!shouldPlay) {
            return;
        }
        // One player is created and reused, so the listener is attached only once.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompleted(boolean isLocationCommand) {
                    loopCount = 0;
                    runnable = null;
                }
            });
        }

        audioPlayer.play(filePath);
    }

    /**
     * Only the flag changes, so a clip that is already playing is not stopped; the flag is checked
     * at the next playAudio().
     */
    public static void stopPlay() {
        shouldPlay = false;
    }


}
