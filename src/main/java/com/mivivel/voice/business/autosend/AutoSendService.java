/*
 * Waits for an app to start recording and then plays the audio file named by the "filepath" start
 * extra. On API 24 and above it registers a recording callback. When that callback sees a client
 * using the MIC or VOICE_COMMUNICATION source, it unregisters itself and plays the file. Below 24
 * it requests audio focus and plays on the first focus change, while a one-second Handler loop
 * gives up with a toast after 180 ticks. Playback goes through one lazily created AudioPlayer that
 * is kept for later start commands.
 */
package com.mivivel.voice.business.autosend;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.utils.ToastUtil;

import java.util.List;

/**
 * 检测录音是否打开
 */
public class AutoSendService extends Service {

    private static final String TAG = "AutoSendService";
    private AudioPlayer audioPlayer;
    private String filePath;
    /**
     * The manager comes from the application's base context when the service object is
     * constructed, not from this service's own context.
     */
    private final AudioManager audioManager = (AudioManager) BaseApplication.getInstance().getBaseContext().getSystemService(BaseApplication.getInstance().AUDIO_SERVICE);
    private AudioManager.AudioRecordingCallback recordingCallback = null;
    private AudioManager.OnAudioFocusChangeListener afChangeListener = null;
    /**
     * Counts one-second ticks of runnable; it returns to 0 on timeout and when playback ends.
     */
    private int loopCount = 0;
    private final Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 计数加 1
            loopCount ++;
            // Ticks are one second apart, so the limit of 60 * 3 = 180 gives up after roughly
            // three minutes: the 181st run stops the loop instead of posting again.
            if (loopCount > 60 * 3){
                Log.d(TAG,"超时");
                handler.removeCallbacks(this);
                loopCount = 0;

                ToastUtil.show("发送音效超时", Toast.LENGTH_SHORT);

                // Undoes whichever wait monitor set up for this API level.
                if (Build.VERSION.SDK_INT >= 24 ){
                    audioManager.unregisterAudioRecordingCallback(recordingCallback);
                } else {
                    audioManager.abandonAudioFocus(afChangeListener);
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AutoSendService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                // filePath must be set before monitor runs, because playAudio passes it straight
                // to AudioPlayer.play. An intent without extras does nothing, and a null intent
                // only shows a toast.
                filePath =(String) bundle.get("filepath");
                monitor();
            }
        }else {
            ToastUtil.show("服务启动遇到问题，请稍后重试");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start
        // intents.
        return null;
    }

    private void monitor(){
        if (Build.VERSION.SDK_INT >= 24 ){
            // The callback is built once and reused, so repeated start commands register the same
            // object.
            if (recordingCallback == null){
                recordingCallback = new AudioManager.AudioRecordingCallback() {
                    @Override
                    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                        super.onRecordingConfigChanged(configs);
                        //录音机改变
                        int activeSize = configs.size();
                        if (activeSize == 0)
                        {
                            //无事可干
                        }
                        else
                        {
                            for(int i=0;i<activeSize;i++)
                            {
                                AudioRecordingConfiguration config = configs.get(i);
                                int source = config.getClientAudioSource();
                                // Only microphone and voice-communication sources trigger
                                // playback. The callback unregisters itself first, so later
                                // configuration changes do not play the sound again.
                                if (source == MediaRecorder.AudioSource.MIC || source == MediaRecorder.AudioSource.VOICE_COMMUNICATION){

                                    audioManager.unregisterAudioRecordingCallback(this);

                                    playAudio();

                                }
                            }
                        }
                    }
                };
            }
            // A null handler makes the callbacks arrive on the main thread's looper.
            audioManager.registerAudioRecordingCallback(recordingCallback,null);
        } else {
            if (afChangeListener == null) {
                afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                    public void onAudioFocusChange(int focusChange) {
                        // Any focus change, whatever its kind, cancels the timeout loop, plays the
                        // file and then gives the focus back.
                        handler.removeCallbacks(runnable);
                        playAudio();
                        audioManager.abandonAudioFocus(this);
                    }
                };
            }
            audioManager.requestAudioFocus(afChangeListener, -2, AudioManager.AUDIOFOCUS_GAIN);

            // The timeout loop is posted only on this pre-24 path, and its first tick runs one
            // second after the focus request.
            handler.postDelayed(runnable,1000);
        }


    }


    private void playAudio(){
        // The player is built on first use and kept. Each later call reuses it through
        // AudioPlayer.play, which resets it before loading filePath.
        if(audioPlayer == null){
            audioPlayer = new AudioPlayer();
            audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompleted() {
                    // Clears the timeout count once playback finishes.
                    loopCount = 0;
                    runnable = null;
                }
            });
        }
        audioPlayer.play(filePath);
    }

}
