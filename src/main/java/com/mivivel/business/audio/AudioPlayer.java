/*
 * Wraps one MediaPlayer so that callers can play a file path and learn when it starts and ends
 * through a single listener. play resets the player, loads the path and prepares it synchronously.
 * The prepared callback then starts playback and reports onStart, natural completion reports
 * onCompleted(true), and stop reports onCompleted(false). The listener should be set before play,
 * because the callbacks read it at the moment they fire.
 */
package com.mivivel.business.audio;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class AudioPlayer {

    private final String TAG = this.getClass().getName();
    private MediaPlayer mediaPlayer ;
    private OnAudioPlayerListener playerListener;


    private int soundPoolID;
    private SoundPool soundPool;
    private int soundPoolStreamID;

    public AudioPlayer(){
        // The field has no initializer, so it is null here and the player and its two callbacks
        // are built once per instance; nothing else creates a player.
        if(null == mediaPlayer){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(playerListener != null){
                        playerListener.onCompleted(true);
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback begins here rather than in play, because prepare in play is what
                    // leads to this callback, and onStart is reported only after start.
                    mediaPlayer.start();
                    if(playerListener != null){
                        playerListener.onStart();
                    }
                }
            });
        }
    }

    public void play(String filePath){
        try{
            // reset returns the player to idle so setDataSource is accepted even when a previous
            // file is loaded or playing. A failure in any of these three steps is only logged, so
            // the caller gets no start callback.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        }catch (Exception e){
            Log.d(TAG,e.toString());
        }
    }

    public void pause(){
        mediaPlayer.pause();
    }

    public void start(){
        mediaPlayer.start();
    }

    public void stop(){
        try{
            mediaPlayer.stop();
            // false tells the listener that playback was cut short, unlike the true sent by the
            // completion callback; exceptions here are only logged.
            playerListener.onCompleted(false);
        }catch (Exception e){
            Log.d(TAG,e.toString());
        }
    }
    public int getMediaPlayerId(){
        Log.d(TAG,"audio session id: "+ mediaPlayer.getAudioSessionId());
        return mediaPlayer.getAudioSessionId();
    }
    public boolean isPlaying(){
        return  mediaPlayer.isPlaying();
    }
    public void seekTo(int curPosition){
        mediaPlayer.seekTo(curPosition);
    }
    public int getCurrentPosition(){
        return mediaPlayer.getCurrentPosition();
    }
    public void setDataSource(FileDescriptor fileDescriptor)throws IOException{
        mediaPlayer.setDataSource(fileDescriptor);
    }
    public int getDuration(){
        // Returns 0 whenever the player is not currently playing, for example while paused,
        // instead of the loaded file's length.
        if(mediaPlayer.isPlaying()) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * After this the instance cannot play again, since the constructor is the only place a
     * MediaPlayer is created.
     */
    public void release() {
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
    }

    public interface OnAudioPlayerListener{
        void onStart();
        /**
         * isCompleted is true when the file played to its end and false when stop was called.
         */
        void onCompleted(boolean isCompleted);
    }

    public void setPlayerListener(OnAudioPlayerListener listener){
        this.playerListener = listener;
    }


}
