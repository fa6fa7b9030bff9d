/*
 * Runs one floating overlay that records the user's voice, changes it, and plays it back or plays
 * saved voices after a countdown. addFloatWindow attaches a small FloatView and creates the player
 * and recorder. A click on that view leads to onShowOperationWindowClick, which adds the larger
 * FloatOriginalOperationView and a SoundPool for looping background tracks. The panel's callbacks
 * drive the flow: record, stop, then onPlayRecordVoice picks a processing path that hands a file
 * to auidoPlay, whose playCountTask counts down on mHandler before playing. The flags
 * isWindowDismiss and isFloatViewDismiss stop windows being added twice, and collapse or close
 * deletes the recorded and processed files.
 */
package com.mivivel.business.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.mivivel.R;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.business.speech.SpeechTask;
import com.mivivel.business.synthesize.SynthesizeTask;
import com.mivivel.business.voicepackage.VoicePackageDownloadTask;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.recode.AudioRecorder;

import java.io.File;

/**
 * get a instance manage float window
 */

public class FloatService implements FloatView.OnFloatWindowClickListener, FloatOriginalOperationView.onOriginOperationFloatListener {


    private static final String TAG = "FloatWindowManager";

    /**
     * Created lazily by getInstance; all view, player and timer state lives on this one object
     * between calls.
     */
    private static FloatService mInstance;

    private Context context;

    private WindowManager windowManager;
    private WindowManager.LayoutParams mParams = null;
    private FloatView mainFloatView = null;
    private FloatOriginalOperationView floatOriginalOperationView = null;

    private AudioRecorder recorder;
    private AudioPlayer player;

    private String currentAudioFile;
    private BaseVoiceEffectItem currentBackgroundEffectItem;
    private BaseVoiceEffectItem currentEffectItem;
    /**
     * True while the small float view is not attached; addFloatWindow and dismissFloatWindow each
     * flip it and return early if it already has the value they would set.
     */
    private boolean isWindowDismiss = true;
    /**
     * When false, addView returns without adding anything; only views other than the toast and the
     * panel set it false, and outside touch, collapse, close and list clicks set it back to true.
     */
    private boolean isFloatViewDismiss = true;
    private boolean isPlay = false;
    /**
     * Set by onRecordBack so the next counting tick of playCountTask abandons the countdown and
     * hides the timer.
     */
    private boolean isBack =false;
    /**
     * Counts half-second ticks of recodeTask while recording.
     */
    private int recodingTime = 0;

    private SoundPool soundPool;
    private int soundPoolID;
    /**
     * Stream id returned by SoundPool.play; 0 means no background stream, and soundPoolRelease
     * resets it so a nonzero id implies the pool exists.
     */
    private int soundPoolStreamID;

    /**
     * Seconds shown on the panel's recording timer.
     */
    private int timerNumber;
    private View toastView;

    private Runnable timeTextRunnable;
    /**
     * Reposts itself every 500 ms for as long as recodeHandler exists, so recodingTime grows by 2
     * per second.
     */
    private Runnable recodeTask = new Runnable() {
        @Override
        public void run() {
            if (recodeHandler != null) {
                recodingTime++;
                String.format("recoding_%d", recodingTime % 7 + 1);
                recodeHandler.postDelayed(recodeTask, 500);
            }
        }
    };
    /**
     * Seconds left in the send countdown of onListItemClick, loaded from the saved play delay.
     */
    private int delayCount = 0;
    /**
     * Seconds already counted by playCountTask; delayTime is the target read from preferences in
     * auidoPlay.
     */
    private int durationTime = 0;
    private int delayTime;
    /**
     * One tick per second. With delayTime 3 the ticks show 3, 2, 1 while durationTime goes 0, 1,
     * 2; the fourth tick finds 3 >= 3 and plays. With delayTime 0 the first tick plays at once.
     */
    private Runnable playCountTask = new Runnable() {
        @Override
        public void run() {

            if (mHandler != null) {

                if (durationTime >= delayTime) {
                    // Clears every pending callback on mHandler, not just this task, so the
                    // recording timer and the player's onStart runnable queued there stop as well.
                    mHandler.removeCallbacksAndMessages(null);
                    /**** 倒计时结束，隐藏倒计时显示 ****/
                    floatOriginalOperationView.setDelayTimerShow(0,true);
                    durationTime = 0;
                    /**播放背景音乐**/
                    // A background track names its asset file; the original-voice item names none.
                    if (currentBackgroundEffectItem != null && !TextUtils.isEmpty(currentBackgroundEffectItem.getDefaultEffectsFile())) {
                        playWithBackground(currentBackgroundEffectItem);
                    }
                    // Plays the file auidoPlay stored in currentAudioFile before posting this
                    // task.
                    player.play(currentAudioFile);
                    isPlay = false;

                } else {
                    // A back request is only checked on counting ticks; the tick that reaches
                    // delayTime plays without looking at it.
                    if (isBack){
                        durationTime = 0;
                        isBack = false;
                        floatOriginalOperationView.setDelayTimerShow(0,true);
                        return;
                    }
                    floatOriginalOperationView.setDelayTimerShow(delayTime - durationTime,false);
                    durationTime++;
                    mHandler.postDelayed(playCountTask, 1000);
                }
            }

        }
    };

    /**
     * Rechecks null inside the class lock so two threads that both pass the first check do not
     * each construct an instance.
     */
    public static FloatService getInstance() {
        if (mInstance == null) {
            synchronized (FloatService.class) {
                if (mInstance == null) {
                    mInstance = new FloatService();
                }
            }
        }
        return mInstance;
    }

    public void addFloatWindow(final Context context) {
        if (!isWindowDismiss) {
            Log.e(TAG, "view is already added here");
            return;
        }
        // Kept for building the panel, reading asset files and starting MainActivity later.
        this.context = context;
        isWindowDismiss = false;

        if (windowManager == null) {
            // The application context's window manager is fetched once and reused for every
            // overlay this class adds or removes.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;

        mParams = new WindowManager.LayoutParams();
        mParams.packageName = context.getPackageName();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // API 26 and later reject TYPE_SYSTEM_ALERT for app overlays, so TYPE_APPLICATION_OVERLAY
        // is chosen there.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.type = type;

        /* 后面的参数 x,y以root view左上角为原点，向右是X轴，向下是Y轴*/
        mParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // With LEFT|TOP gravity x and y position the view's top-left corner, so it sits 60 dp from
        // the right edge and 100 dp from the bottom; if Dp2Px(60) is 180 on a 1080 px wide screen,
        // x is 900.
        int x = screenWidth - ResourceHelper.Dp2Px(60);
        int y = screenHeight - ResourceHelper.Dp2Px(100);
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.x = x;
        mParams.y = y;

        mainFloatView = new FloatView(context);
        // FloatView receives the same params object it is added with.
        mainFloatView.setParams(mParams);
        mainFloatView.setIsShowing(true);
        mainFloatView.setFloatWindowListener(this);
        windowManager.addView(mainFloatView, mParams);

        // One toast view is built here and reused by the send countdown, the loading message and
        // tip messages.
        toastView = ToastUtil.initToastView(ResourceHelper.getString(R.string.app_name));

        // A fresh player per attach; dismissFloatWindow releases it.
        player = new AudioPlayer();
        player.setPlayerListener(audioPlayerListener);
        initRecorder();

    }

    public void dismissFloatWindow() {
        if (isWindowDismiss) {
            Log.e(TAG, "window can not be dismiss cause it has not been added");
            return;
        }
        isWindowDismiss = true;

        mainFloatView.setIsShowing(false);
        if (windowManager != null && mainFloatView != null) {
            windowManager.removeViewImmediate(mainFloatView);
        }
        // The SoundPool is nulled by soundPoolRelease and rebuilt the next time the panel opens.
        player.release();
        soundPoolRelease();
    }

    /**
     * Runs on attach, on every panel open and before every recording; each call releases the
     * previous recorder and takes a new file from AudioFileManager, so recordFile always names the
     * latest take. The two handlers are created only once.
     */
    public void initRecorder() {
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            // Reattaching audioPlayerListener undoes the null listener set by the favourite and
            // order paths.
            player.stop();
            player.setPlayerListener(audioPlayerListener);
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (recodeHandler == null) {
            recodeHandler = new Handler();
        }
        recordFile = AudioFileManager.getRecodeFile();
        recorder = new AudioRecorder();
        recorder.createDefaultAudio(AudioFileManager.getRecodeFilePath(recordFile));
    }


    /**
     * Base name of the current recording; the path helpers add the directory and extension.
     */
    private String recordFile;

    /**
     * Pitch and tempo both 50 play the raw recording. Otherwise an effect file already cached on
     * the item is replayed, or AudioProcesser builds one. Callers pass a null item only with 50
     * and 50, so the processing branch always has an item.
     */
    private void processAudio(int tempo, int pitch, BaseVoiceEffectItem effectItem) {
        if (pitch == 50 && tempo == 50) {
            currentAudioFile = AudioFileManager.getRecodeFilePathWithExtension(recordFile);
            auidoPlay(currentAudioFile);
        } else {
            if (effectItem != null && effectItem.getEffectsAudioFile() != null) {
                currentAudioFile = effectItem.getEffectsAudioFile();
                auidoPlay(currentAudioFile);
            } else {

                AudioProcesser processer = new AudioProcesser(recordFile, effectItem.getTitle());
                processer.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
                    @Override
                    public void onComleted(String outputFilePath) {
                        if (effectItem != null) {
                            // Caching the output on the item lets later plays of the same effect
                            // take the branch above instead of processing again.
                            effectItem.setEffectsAudioFile(outputFilePath);
                            currentAudioFile = outputFilePath;
                            auidoPlay(currentAudioFile);
                        }
                    }
                });
                processer.processVoice(pitch, tempo);
            }
        }
    }

    /**
     * Stops any running background stream, clears the selection for the item titled 原声, and
     * otherwise copies the item's asset to a cache file and loads it into SoundPool.
     */
    private void playWithBackground(BaseVoiceEffectItem effectItem) {
        soundPoolStop();
        if (effectItem.getTitle().equals("原声")) {
            currentBackgroundEffectItem = null;
        } else {
            File assetsCacheFile = FileUtil.getAssetsCacheFile(context, effectItem.getDefaultEffectsFile());
            String assetBackgroundFilePath = assetsCacheFile.getAbsolutePath();
            // Loading only queues the sample; the stream starts in the load-complete listener set
            // up in onShowOperationWindowClick.
            soundPoolPlay(assetBackgroundFilePath);
        }
        player.play(recordFile);
    }

    /**
     * Finds the item's title in professionalNames and sends its index as a string to
     * SynthesizeTask; "阳光男声" gives "2", and an unmatched title falls back to 0. Speech recognition
     * runs first, then synthesis on the thread pool, then the result is played.
     */
    private void professionalChangeVoice(BaseVoiceEffectItem effectItem) {
        int nowPosition = 0;
        for (int i = 0; i < professionalNames.length; i++) {
            if (professionalNames[i].equals(effectItem.getTitle())) {
                nowPosition = i;
                break;
            }
        }
        final int nowPosition1 = nowPosition;
        String audioFileName = AudioFileManager.getRecodeFilePathWithExtension(recordFile);
        SpeechTask.OnSpeechListener listener = new SpeechTask.OnSpeechListener() {
            @Override
            public void onSpeechSuccess(String speechResult) {
                // Empty recognition shows a short tip and skips synthesis.
                if (speechResult.equals("")) {
                    showTipsToast("没内容哦,请重新录音试试");
                    return;
                }

                SynthesizeTask wordToVoice = new SynthesizeTask(recordFile, Integer.toString(nowPosition1), speechResult, false);
                wordToVoice.setCallback(new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String recordPath) {
                        // This local shadows the recordFile field; only the name without extension
                        // is cached on the item, and the full path is rebuilt through
                        // AudioFileManager.
                        File recordFile = new File(recordPath);
                        String recordFileName = FileUtils.getFileNameNoExtension(recordFile);
                        currentEffectItem.setEffectsAudioFile(recordFileName);
                        currentAudioFile = AudioFileManager.getRecodeFilePathWithExtension(recordFileName);
                        auidoPlay(currentAudioFile);
                    }

                    @Override
                    public void onFailed(Exception e) {

                    }

                });
                ThreadPoolFactory.getThreadPool().execute(wordToVoice);
            }

            @Override
            public void onSpeechFailed(Exception e) {
            }
        };
        SpeechTask speechTask = new SpeechTask(audioFileName, listener);
        speechTask.startSpeech();
    }

    private AudioPlayer.OnAudioPlayerListener audioPlayerListener = new AudioPlayer.OnAudioPlayerListener() {
        @Override
        public void onStart() {
            // Created on the first start only; it reposts itself every second on mHandler until
            // playCountTask clears that queue.
            if (timeTextRunnable == null) {
                timeTextRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mHandler.postDelayed(this, 1000);
                    }
                };
                mHandler.postDelayed(timeTextRunnable, 0);
            }
        }

        @Override
        public void onCompleted(boolean done) {
            // Ending playback also stops the background loop and lets the panel reset its play
            // button.
            soundPoolStop();
            if (floatOriginalOperationView != null) {
                floatOriginalOperationView.playEndOrStopPlay();
            }
        }
    };
    private int audioTime;
    /**
     * Order matters: the index of a title is the voice id sent to synthesis.
     */
    private final String[] professionalNames = new String[]{"普通女声", "普通男声", "阳光男声", "情感男声", "娃娃音"};
    private Handler recodeHandler;
    private Handler mHandler;
    private Runnable mTimeTextRunnable;

    /**
     * Resets the count and posts the runnable only if none exists, so a second call does not add a
     * second ticker; the first run is immediate and shows 1.
     */
    private void startRecodeCount() {
        timerNumber = 0;
        if (mTimeTextRunnable == null) {
            mTimeTextRunnable = new Runnable() {
                @Override
                public void run() {
                    timerNumber++;
                    if(floatOriginalOperationView!=null){
                        floatOriginalOperationView.setTimer(timerNumber);
                    }
                    mHandler.postDelayed(this, 1000);
                }
            };
            mHandler.postDelayed(mTimeTextRunnable, 0);
        }
    }

    private void stopRecodeCount() {
        mHandler.removeCallbacks(mTimeTextRunnable);
        // Nulling it lets the next recording create and post a fresh ticker.
        mTimeTextRunnable = null;
    }

    public void soundPoolStop() {
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
        }
    }

    /**
     * Stops any current stream and loads the file; SoundPool plays it only after loading, via the
     * listener, which stores the new stream id.
     */
    public void soundPoolPlay(String audioFilePath) {
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
            soundPoolStreamID = 0;
        }
        soundPoolID = soundPool.load(audioFilePath, 1);
    }

    public void soundPoolRelease() {
        soundPoolStop();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundPoolStreamID = 0;
        }
    }


    /**
     * Needs the context stored by addFloatWindow. A new panel is built on each open and added at
     * 240 by 234 dp; the SoundPool is created once, with up to 100 streams on the music stream.
     */
    @Override
    public void onShowOperationWindowClick() {
        if (context!=null){
            AnalysisReportUtil.postEvent("2009002","显示展开的悬浮窗次数");
            floatOriginalOperationView = new FloatOriginalOperationView(context);
            floatOriginalOperationView.setListener(this);
            addView(floatOriginalOperationView, 240, 234);
            if (soundPool == null) {
                soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC,0);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Plays at half volume on both channels, priority 1, normal rate; a loop
                        // count of 20 repeats the track 20 times after the first play.
                        soundPoolStreamID = soundPool.play(soundPoolID, 0.5f, 0.5f, 1, 20, 1f);
                    }
                });
            }
            // Gives the panel a fresh recorder and recording file.
            initRecorder();
        }

    }

    /**
     * 在安全情况下添加窗口，注意Android O之后的WindowManager.LayoutParams.TYPE_SYSTEM_ALERT被废弃
     * 在安全保护使用WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY来替代。
     * 所以需要在Android 8.0以上修改type,注意需要在清单文件中添加权限
     */
    private void addView(View view, int w, int h) {
        // Three kinds of view are handled: the toast gets no dim, the panel gets RGBA_8888 and
        // keeps its params for later updates, and any other view removes itself on an outside
        // touch and blocks further adds until then.
        if (!isFloatViewDismiss) {
            return;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = ResourceHelper.Dp2Px(w);
        layoutParams.height = ResourceHelper.Dp2Px(h);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.dimAmount = 0.5f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Centered on the screen, unlike the small view's corner position.
        layoutParams.gravity = Gravity.CENTER;
        //点击Toast时不取消显示
        if (view != toastView) {
            if (view == floatOriginalOperationView) {
                layoutParams.format = PixelFormat.RGBA_8888;
                floatOriginalOperationView.layoutParams = layoutParams;
            } else {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            windowManager.removeViewImmediate(view);
                            isFloatViewDismiss = true;
                        }
                        return false;
                    }
                });
                isFloatViewDismiss = false;
            }
        } else {
            layoutParams.dimAmount = 0;
        }
        windowManager.addView(view, layoutParams);
    }

    @Override
    public void onStopPlay() {
        player.stop();
    }

    @Override
    public void onRecordBack() {
        if (player.isPlaying()) {
            player.stop();
        }
        // Raising isBack makes a pending countdown stop on its next tick.
        isBack = true;
        floatOriginalOperationView.setEffectFileNull();
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
    }

    /**
     * Saves the switch as off and updates both settings lists if they exist, so they show the
     * overlay as disabled.
     */
    @Override
    public void onClickClose() {
        PreferencesUtil.setFloatWindowStatus(false);
        if(MineFragment.adapterOne!=null){
            MineFragment.adapterOne.getItem(0).setSwitchOn(false);
            MineFragment.adapterOne.notifyDataSetChanged();
        }
        if(FloatViewSettingActivity.adapter!=null){
            FloatViewSettingActivity.adapter.getItem(0).setSwitchOn(false);
            FloatViewSettingActivity.adapter.notifyDataSetChanged();
        }
        // Cancelling the countdown before dismissFloatWindow releases the player keeps a queued
        // tick from playing afterwards.
        mHandler.removeCallbacks(playCountTask);
        durationTime = 0;
        // The panel is removed first, then dismissFloatWindow removes the small view and releases
        // the player and SoundPool.
        windowManager.removeViewImmediate(floatOriginalOperationView);
        dismissFloatWindow();
        isFloatViewDismiss = true;
        if (recorder.getStatus() == AudioRecorder.Status.STATUS_START) {
            recorder.stopRecord();
        }
        floatOriginalOperationView.setEffectFileNull();
        currentBackgroundEffectItem = null;
        currentEffectItem = null;
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
    }

    /**
     * Collapses the panel back to the small icon; unlike close, the small window, player and
     * SoundPool stay alive.
     */
    @Override
    public void onClickExpand() {
        mHandler.removeCallbacks(playCountTask);
        durationTime = 0;
        player.stop();
        windowManager.removeViewImmediate(floatOriginalOperationView);
        isFloatViewDismiss = true;
        mainFloatView.setIsShowSmallIcon();
        if (recorder.getStatus() == AudioRecorder.Status.STATUS_START) {
            recorder.stopRecord();
        }
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
        currentBackgroundEffectItem = null;
        currentEffectItem = null;
        floatOriginalOperationView.setEffectFileNull();
    }

    @Override
    public void onClickEffects() {
        // The chosen item, or null, decides the path in onPlayRecordVoice; null plays the raw
        // recording.
        currentEffectItem = floatOriginalOperationView.clickEffects();
        if (currentEffectItem==null){

        }

    }

    @Override
    public void onClickFavorite() {
        floatOriginalOperationView.clickFavorite();
    }

    @Override
    public void onClickMineVoice() {
        floatOriginalOperationView.clickMyVoice();
    }

    @Override
    public void onClickBackgroundEffects() {
        // Stored for playCountTask, which starts this track when the countdown ends.
        currentBackgroundEffectItem = floatOriginalOperationView.clickBackgroundEffect();
        if (currentBackgroundEffectItem == null) {

        }
    }

    @Override
    public void onClickRecordButton() {
        // Each take gets its own file; recording starts only when the new recorder reports READY.
        initRecorder();
        if (recorder != null && recorder.getStatus() == AudioRecorder.Status.STATUS_READY) {
            AudioRecorder currentRecorder = recorder;
            if (currentRecorder != null) {
                currentRecorder.startRecord();
                /**计时**/
                startRecodeCount();
                if (recodeHandler != null) {
                    recodeHandler.post(recodeTask);
                }
            }
        }
    }

    @Override
    public void onClickStopRecordButton() {
        recorder.stopRecord();
        stopRecodeCount();
    }

    /**
     * Professional voices go through speech recognition and synthesis; other effects through pitch
     * and tempo processing; no effect plays the raw take.
     */
    @Override
    public void onPlayRecordVoice() {
        if (currentEffectItem != null) {
            if (currentEffectItem.isProfessional()) {
                professionalChangeVoice(currentEffectItem);
            } else {
                processAudio(currentEffectItem.getEffectsTempo(), currentEffectItem.getEffectsPitch(), currentEffectItem);
            }
        }else {
            processAudio(50, 50, null);
        }
    }

    @Override
    public void onListItemClick(final String filePath) {
        // A visible toast means a countdown or message is already up, so the click is ignored.
        if (toastView.isShown()){
            return;
        }
        // Reset so addView is not blocked by a dismissable view still flagged as shown.
        isFloatViewDismiss = true;
        delayCount = PreferencesUtil.getPlayDelayDuration();
        if (toastView==null){
            toastView = LayoutInflater.from(BaseApplication.getInstance().getBaseContext()).inflate(R.layout.widget_toast_layout,null);
        }
        TextView view  = (TextView) toastView.findViewById(R.id.tv_toast_text);
        // With a delay of 3 the toast shows 3, then 2 and 1 a second apart; on the third tick the
        // count reaches 0, the toast is removed and the file plays. A delay of 0 plays at once.
        if (delayCount!=0){
            view.setText(String.format(ResourceHelper.getString(R.string.send_toast_delay),delayCount));
            final Handler countHandler = new Handler();
            Runnable countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    //发送toast的时候每次减1
                    delayCount = delayCount-1;
                    if(delayCount > 0){
                        TextView msgTextView = (TextView) toastView.findViewById(R.id.tv_toast_text);
                        msgTextView.setText(String.format(ResourceHelper.getString(R.string.send_toast_delay), delayCount));
                        countHandler.postDelayed(this, 1000);
                    }else {
                        countHandler.removeCallbacks(this);
                        if (toastView != null && toastView.isShown()){
                            windowManager.removeViewImmediate(toastView);
                        }
                        isFloatViewDismiss = true;
                        player.play(filePath);
                        delayCount = 0;
                    }
                }
            };
            addView(toastView, 200, 50);
            countHandler.postDelayed(countdownRunnable, 1000);
        }else {
            player.play(filePath);
        }
    }

    @Override
    public void onMineVoiceItemClick(String filePath) {
        // Stops the current playback before the countdown so two voices do not overlap.
        player.stop();
        onListItemClick(filePath);
    }

    /**
     * An accepted order is saved to favourites only after its voices are downloaded, so voiceUrl
     * is a local file and plays like a favourite voice, after the delay.
     */
    @Override
    public void OnOrderVoiceItemClick(String voiceUrl) {
        if (voiceUrl != null) {
            player.stop();
            player.setPlayerListener(null);
            onListItemClick(voiceUrl);
        }
    }

    /**
     * Opens the app on its Home tab, where the real-time voice launcher is. CLEAR_TOP makes a new
     * MainActivity, which starts on PAGE_HOME.
     */
    @Override
    public void onRealTimeButtonClick() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Shows or hides the shared toast with a loading message, adding it only when not already
     * visible and removing it only when visible.
     */
    private void showLoading(boolean isShowLoading){
        if(isShowLoading){
            if(toastView!=null && !toastView.isShown()){
                TextView msgTextView = (TextView) toastView.findViewById(R.id.tv_toast_text);
                msgTextView.setText("加载中...");
                addView(toastView, 200, 50);
            }
        }else {
            if(toastView!=null && toastView.isShown()){
                windowManager.removeViewImmediate(toastView);
            }
        }

    }

    /**
     * If the toast is already visible its text is left unchanged, but it is still removed one
     * second later.
     */
    private void showTipsToast(String content){
        if(toastView!=null && !toastView.isShown()){
            TextView msgTextView = (TextView) toastView.findViewById(R.id.tv_toast_text);
            msgTextView.setText(content);
            addView(toastView, 200, 50);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(toastView!=null && toastView.isShown()){
                    windowManager.removeViewImmediate(toastView);
                }
            }
        },1000);
    }

    /**
     * Downloads go to a path keyed by voiceId, so a voice fetched once is replayed from disk;
     * otherwise it is fetched on the single-thread executor while the loading toast shows.
     */
    @Override
    public void onFavoriteItemPlay(String fileUrl,int voiceId) {
        AnalysisReportUtil.postEvent("2009008","悬浮窗我的收藏播放语音");
        if (fileUrl!=null){
            if (player==null){
                player = new AudioPlayer();
            }
            String downloadFilePath = AudioFileManager.getDownloadFilePath(voiceId);
            // With no listener, favourite playback does not drive the panel's play-end state or
            // stop the background loop.
            player.setPlayerListener(null);
            if (FileUtil.isFileExistence(downloadFilePath)){
                Log.i("TAG","current voice package is exist");
                onListItemClick(downloadFilePath);
            }else {
                showLoading(true);
                VoicePackageDownloadTask task = new VoicePackageDownloadTask("https://voice-packages.example"+fileUrl, downloadFilePath);
                task.setCallback(new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String filePath) {
                        showLoading(false);
                        if (player.getMediaPlayerId() <= 0) {
                            player.stop();
                        }
                        onListItemClick(filePath);
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        showLoading(false);
                        ToastUtil.show("下载失败，请稍后重试");
                    }
                });
                ThreadPoolFactory.getSingleThread().execute(task);
            }

        }

    }

    /**
     * Ignored while the player is busy. Otherwise stores the file, reads the current delay, clears
     * any earlier back request and starts the countdown; the parameter shadows the field of the
     * same name.
     */
    private void auidoPlay(String currentAudioFile) {
        if (!player.isPlaying()) {
            isPlay = true;
            this.currentAudioFile = currentAudioFile;
            if (mHandler != null) {
                delayTime = PreferencesUtil.getPlayDelayDuration();
                isBack = false;
                mHandler.post(playCountTask);
            }
        }
    }
}
