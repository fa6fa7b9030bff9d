/*
 * Screen where the user writes a caption of up to 55 characters, picks and crops one image,
 * records a voice clip, plays it back and uploads all three. A tap on the center image drives a
 * state machine held in mCurrentState: each action sets the next state, and refreshStateLayout
 * redraws the icons from it. One Runnable on mHandler ticks timerNumber once a second during
 * recording and playback, and recording stops by itself after 50 ticks. Upload converts the WAV to
 * MP3 with ffmpeg, falls back to the WAV on error, then hands image, audio and text to
 * AddRecordVoicePresenter. The upload button stays disabled until checkUploadEnable finds an image
 * path, an audio path and non-blank text.
 */
package com.mivivel.business.musicfate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.BoxingFileHelper;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.BoxingGlideLoader;
import com.mivivel.utils.BoxingUcrop;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.button.RoundCornerButton;
import com.mivivel.widget.recode.AudioRecorder;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AddRecordVoiceActivity extends BaseActivity {

    public static final int SELECT_PIC_REQUEST_CODE = 1001;
    /**
     * Caption length cap; afterTextChanged cuts longer input back to this many characters.
     */
    public final int INPUT_LIMIT = 55;
    /**
     * Recording cap in timer ticks (seconds); compressFileWithLuban also passes this value to
     * Luban's ignoreBy.
     */
    public final int RECORD_LIMIT = 50;

    public EditText mInputText;
    public TextView mInputNumberShow;
    public ImageView mAddImg;
    public TextView mRecordAgainBtn;
    public ImageView mOperateImg;
    public TextView mTimeShowText;
    public RoundCornerButton mUploadBtn;
    public FrameLayout mLoadingView;


    /**
     * Empty means no image is chosen; set from the picker result, then replaced by the compressed
     * file's path, or cleared if that file is still too large.
     */
    public String mCurImgPath = "";
    /**
     * Filled only by stopRecodeCount from recordFile and cleared by recordAgain; playRecord and
     * wav2mp3 read it.
     */
    public String currentAudioFile;
    /**
     * Seconds shown in mTimeShowText; each timer tick adds one.
     */
    public int timerNumber;

    public AudioRecorder recorder;
    public AudioPlayer player;
    public Handler mHandler;
    public Runnable mTimeTextRunnable;
    public String recordFile;
    public RxPermissions mRxPermissions;
    public RxErrorHandler mErrorHandler;
    public Handler recodeHandler;

    public final int STATE_READY = 0;
    public final int STATE_RECORD = 1;
    public final int STATE_RECORD_END = 2;
    public final int STATE_PLAY = 3;
    public final int STATE_PAUSE = 4;

    /**
     * Transitions: READY to RECORD to RECORD_END, then PLAY and PAUSE alternate, and playback
     * completion returns to RECORD_END; recordAgain goes back to READY.
     */
    public int mCurrentState = STATE_READY;

    public static void startActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, AddRecordVoiceActivity.class));
    }


    /**
     * Set by getCommand to the target MP3 path, or overwritten with the WAV path when conversion
     * fails; upload sends whichever is here.
     */
    public String mUploadAudioFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record_voice);
        initView();
        initListener();
        // The player exists before initRecorder runs, so initRecorder's listener reattach finds a
        // non-null player.
        player = new AudioPlayer();
        player.setPlayerListener(audioPlayerListener);
        initRecorder();
        checkUploadEnable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player's resources when the screen closes.
        player.release();
    }

    private void initView() {
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.record_page_title);
        setTopBackground(R.color.colorBlack);

        mInputText = findViewById(R.id.et_input_text_for_voice);
        mInputNumberShow = findViewById(R.id.tv_num_for_input);
        mAddImg = findViewById(R.id.iv_add_img);
        mRecordAgainBtn = findViewById(R.id.tv_record_again_btn);
        mOperateImg = findViewById(R.id.iv_center_operate_img);
        mTimeShowText = findViewById(R.id.tv_time_text);
        mUploadBtn = findViewById(R.id.btn_upload);
        mLoadingView = findViewById(R.id.fl_loading_view);

    }

    private void initListener() {
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 0) {
                    // Changing the Editable here fires this watcher again; on that pass the length
                    // is exactly 55, not above it, so the loop ends. Example: pasting 60
                    // characters keeps the first 55 and shows "55/55".
                    if (s.length() > INPUT_LIMIT) {
                        CharSequence text = s.subSequence(0, INPUT_LIMIT);
                        s.clear();
                        s.append(text);
                        ToastUtil.show(R.string.synthesize_page_toast_input_too_long);
                    }
                    mInputNumberShow.setText(s.length() + "/" + INPUT_LIMIT);
                }

                checkUploadEnable();
            }
        });

        mAddImg.setOnClickListener(v -> selectPicture());

        mRecordAgainBtn.setOnClickListener(v -> recordAgain());

        mOperateImg.setOnClickListener(v -> onClickCenterOperateImg());

        mUploadBtn.setOnClickListener(v -> doUploadToService());
    }

    private void selectPicture() {
        //选择图片，只能选一个图片
        BoxingMediaLoader.getInstance().init(new BoxingGlideLoader());
        BoxingCrop.getInstance().init(new BoxingUcrop());
        //裁剪
        String directory = BoxingFileHelper.getCacheDir(this);
        Uri destination = new Uri.Builder()
                .scheme("file")
                .appendPath(directory)
                .appendPath(String.format(Locale.US, "%s.png", System.currentTimeMillis()))
                .build();
        BoxingConfig singleImgConfig = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG);
        // The crop option makes Boxing crop the chosen image and write the result to destination.
        singleImgConfig.withCropOption(new BoxingCropOption(destination));
        Boxing boxing = Boxing.of(singleImgConfig);
        boxing.withIntent(this, BoxingActivity.class);
        // The result comes back in onActivityResult under SELECT_PIC_REQUEST_CODE.
        boxing.start(this, SELECT_PIC_REQUEST_CODE);
    }

    /**
     * Called from onCreate and again after permission is granted: it releases any previous
     * recorder, creates the two handlers only once, and prepares a new recorder on a new file
     * name.
     */
    private void initRecorder() {
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            player.setPlayerListener(audioPlayerListener);
        }

        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (recodeHandler == null) {
            recodeHandler = new Handler();
        }

        //重新创建录音文件
        recordFile = AudioFileManager.getRecodeFile();
        recorder = new AudioRecorder();
        recorder.setListener(new RecordFileListener());
        recorder.createDefaultAudio(AudioFileManager.getRecodeFilePath(recordFile));
    }

    private void checkUploadEnable() {
        boolean enable = true;
        // trim() makes whitespace-only captions count as empty.
        if (TextUtils.isEmpty(mCurImgPath)||TextUtils.isEmpty(currentAudioFile)||TextUtils.isEmpty(mInputText.getText().toString().trim())) {
           enable = false;
        }

        mUploadBtn.setEnabled(enable);
    }

    /**
     * On success the recorder is rebuilt, now that recording is allowed; the tap that asked for
     * permission does not start recording, so the user must tap again.
     */
    private void requestPermission() {
        mRxPermissions = new RxPermissions(this);

        mErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {

                        }
                    }
                })
                .build();


        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissionName) {
            }

            @Override
            public void onRequestPermissionSuccess() {
                initRecorder();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissionName) {
                ToastUtil.show(ResourceHelper.getString(R.string.voice_effects_toast_permission));
            }

        }, mRxPermissions, mErrorHandler, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public class RecordFileListener implements AudioRecorder.OnAudioRecoderListener {

        @Override
        public void onConvertWavSuccess(final String file) {
            // A finished recording whose file is missing resets the screen through recordAgain, on
            // the main thread.
            if (!FileUtils.isFileExists(file)) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordAgain();
                    }
                });
            }
        }
    }

    private void onClickCenterOperateImg() {
        // Checked on every tap; without the record permission the tap only asks for it and leaves
        // the state unchanged.
        if (!PermissionUtil.isGrantedRecord(new RxPermissions(this))) {
            requestPermission();
            return;
        }
        switch (mCurrentState) {
            case STATE_READY:
                startRecord();
                break;
            case STATE_RECORD:
                stopRecord();
                break;
            case STATE_PAUSE:
                goonPlay();
                break;
            case STATE_PLAY:
                pausePlayRecord();
                break;
            case STATE_RECORD_END:
                playRecord();
                break;
        }
        // Runs after the action has set the new state, so the icon matches the state just entered.
        refreshStateLayout();
        checkUploadEnable();
    }

    /**
     * 重新开始录音
     */
    private void recordAgain() {
        // Recording and playback are stopped first, so the new recorder never overlaps a running
        // one.
        if (mCurrentState == STATE_RECORD) {
            stopRecord();
        }
        if (player.isPlaying()) {
            player.stop();
        }
        stopRecodeCount();
        //重新创建录音文件
        recordFile = AudioFileManager.getRecodeFile();
        recorder = new AudioRecorder();
        recorder.setListener(new RecordFileListener());
        recorder.createDefaultAudio(AudioFileManager.getRecodeFilePath(recordFile));
        // stopRecodeCount has just set currentAudioFile, so it must be cleared after that call to
        // block upload until a new recording ends.
        currentAudioFile = "";
        mCurrentState = STATE_READY;
        refreshStateLayout();
        checkUploadEnable();
        // Reset after the state change so the display reads 00:00:00.
        timerNumber = 0;
        if (mTimeShowText != null) {
            mTimeShowText.setText(getTimeShowFormat(timerNumber));
        }
    }

    /**
     * 随着状态转变而转变的UI表现
     */
    private void refreshStateLayout() {
        // 中间的图标
        switch (mCurrentState) {
            case STATE_READY:
                mOperateImg.setImageResource(R.drawable.ic_record_page_record_icon);
                break;

            case STATE_RECORD:
                mOperateImg.setImageResource(R.drawable.ic_record_page_recording_icon);
                break;

            case STATE_PLAY:
                mOperateImg.setImageResource(R.drawable.ic_record_page_pause_icon);
                break;

            case STATE_PAUSE:
            case STATE_RECORD_END:
                mOperateImg.setImageResource(R.drawable.ic_record_page_play_icon);
                break;
        }
        // 重新开始录制的按钮
        mRecordAgainBtn.setBackgroundResource(mCurrentState == STATE_READY ? R.drawable.shape_record_page_again_btn_disable_bg : R.drawable.shape_record_page_again_btn_enable_bg);
        mRecordAgainBtn.setTextColor(Color.parseColor(mCurrentState == STATE_READY ? "#A0A2A3" : "#17B9FF"));
        // 录音时长计数
        mTimeShowText.setTextColor(Color.parseColor(mCurrentState == STATE_READY ? "#A0A2A3" : "#17B9FF"));
    }

    private void startRecord() {
        mCurrentState = STATE_RECORD;
        // The recorder starts only from its READY status; either way the screen state becomes
        // RECORD.
        if (recorder != null && recorder.getStatus() == AudioRecorder.Status.STATUS_READY) {
            if (recorder != null) {
                recorder.startRecord();
                timerNumber = 0;
                startRecodeCount();
            }
        }
    }

    private void startRecodeCount() {
        startRecodeCount(0);
    }

    private void stopRecord() {
        mCurrentState = STATE_RECORD_END;
        // stopRecodeCount, called next, also records currentAudioFile, which is what moves the
        // upload button toward enabled.
        recorder.stopRecord();
        stopRecodeCount();
        timerNumber = 0;
    }

    /**
     * Cancels the pending tick and also sets currentAudioFile; pause and playback completion reach
     * that assignment too, not only the end of a recording.
     */
    private void stopRecodeCount() {
        mHandler.removeCallbacks(mTimeTextRunnable);
        mTimeTextRunnable = null;
        currentAudioFile = AudioFileManager.getRecodeFilePathWithExtension(recordFile);
    }


    private void playRecord() {
        mCurrentState = STATE_PLAY;
        player.play(currentAudioFile);
    }

    /**
     * Schedules only when no runnable exists, so repeated calls never double the ticks. The first
     * tick runs after the given delay and then every 1000 ms. Tick 50 shows 00:00:50; tick 51
     * stops a recording, and during playback it ends the ticking without updating the text.
     */
    private void startRecodeCount(int millisecond) {
        if (mTimeTextRunnable == null) {
            mTimeTextRunnable = new Runnable() {
                @Override
                public void run() {
                    timerNumber++;
                    if (timerNumber > RECORD_LIMIT) {
                        // 录制时间太长，停止录制
                        if (mCurrentState == STATE_RECORD) {
                            ToastUtil.show("语音超出最大时长");
                            stopRecord();
                            refreshStateLayout();
                            checkUploadEnable();
                        }

                    } else {
                        if (mTimeShowText != null) {
                            mTimeShowText.setText(getTimeShowFormat(timerNumber));
                        }
                        mHandler.postDelayed(this, 1000);
                    }
                }
            };

            // With a delay of 0, as from the player's onStart, the first tick runs at once and
            // shows 00:00:01.
            mHandler.postDelayed(mTimeTextRunnable, millisecond);
        }
    }

    /**
     * Resumes playback and realigns the counter to the player position. Example: at 2300 ms
     * timerNumber becomes 3 and the next tick comes 700 ms later, at the 3000 ms mark, showing 4.
     * At exactly 2000 ms it is 2 with a full 1000 ms wait.
     */
    private void goonPlay() {
        mCurrentState = STATE_PLAY;
        int currPosition = player.getCurrentPosition();
        player.start();
        timerNumber = (currPosition + 999) / 1000;
        // If the player's onStart also calls startRecodeCount, the null check there keeps a single
        // runnable, and whichever call comes first sets the delay.
        startRecodeCount(1000 - currPosition % 1000);
    }

    private void pausePlayRecord() {
        mCurrentState = STATE_PAUSE;
        player.pause();
        stopRecodeCount();
    }

    /**
     * onStart starts the ticks for playRecord; onCompleted cancels them and returns to the
     * replayable RECORD_END state, without resetting the shown time.
     */
    public AudioPlayer.OnAudioPlayerListener audioPlayerListener = new AudioPlayer.OnAudioPlayerListener() {
        @Override
        public void onCompleted(boolean valid) {
            stopRecodeCount();
            timerNumber = 0;
            mCurrentState = STATE_RECORD_END;
            refreshStateLayout();
        }

        @Override
        public void onStart() {
            startRecodeCount();
        }
    };

    /**
     * Splits seconds into zero-padded hours, minutes and seconds. Example: 75 gives 0 h, 1 min, 15
     * s, so "00:01:15".
     */
    private String getTimeShowFormat(int time) {
        long hour = time / 3600;
        long min = (time - hour * 3600) / 60;
        long second = (time - hour * 3600 - min * 60);
        return (hour >= 10 ? (hour + "") : ("0" + hour)) + ":" +
                (min >= 10 ? (min + "") : ("0" + min)) + ":" +
                (second >= 10 ? (second + "") : ("0" + second));
    }


    /**
     * 音频格式转换，wav转为mp3
     */
    private String[] getCommand(String fileWav) {
        // Returns null when there is nothing to convert; wav2mp3 takes null as a missing
        // recording.
        if (TextUtils.isEmpty(fileWav) || !FileUtils.isFileExists(fileWav)) {
            return null;//文件不存在，不需要转换直接返回
        }

        // 构建转换音频的命令
        String sourceWavFile = fileWav;
        File wavFile = new File(sourceWavFile);
        String wavFileName = wavFile.getName();
        if(wavFileName==null){
            return null;
        }
        String targetMp3FileName = wavFileName.substring(0, wavFileName.lastIndexOf("."));
        // The name keeps everything before the last dot, so "abc.wav" becomes "abc.mp3"; it is
        // joined straight onto the convert directory, so that path must end with a separator.
        mUploadAudioFile = AudioFileManager.getConvertMp3Dir()+targetMp3FileName + ".mp3";
        //使用RxFFmpegCommandList
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        // ffmpeg arguments: input WAV, 44100 Hz sample rate, 2 channels, 16k bitrate, MP3 format,
        // then the output path.
        cmdlist.append("-i");
        cmdlist.append(sourceWavFile);
        cmdlist.append("-ar");
        cmdlist.append("44100");
        cmdlist.append("-ac");
        cmdlist.append("2");
        cmdlist.append("-ab");
        cmdlist.append("16k");
        cmdlist.append("-f");
        cmdlist.append("mp3");
        cmdlist.append(mUploadAudioFile);
        return cmdlist.build();
    }


    /**
     * 使用ffmpeg 转换采样格式
     */
    private void wav2mp3() {
        //配置ffmpeg命令
        String[] cmd = getCommand(currentAudioFile);
        // A missing file hides the loading view and resets the screen so the user records again.
        if (cmd == null) {
            //文件不存在，重新录制
            hideLoading();
            recordAgain();
            ToastUtil.show("获取录音文件失败,请重新录制");
           return;
        } else {
            //执行异步转码任务
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(cmd)
                    .subscribe(new

                RxFFmpegSubscriber() {
                          @Override
                          public void onFinish() {
                              //转码完成，上传
                              upload();
                          }

                          @Override
                          public void onProgress(int progress, long progressTime) {

                          }

                          @Override
                          public void onCancel() {

                          }

                          @Override
                          public void onError(String message) {

                              //转码失败，上传wave文件
                              mUploadAudioFile =currentAudioFile;
                              upload();
                          }
                      });
            return;
        }
    }
    /**
     * The loading view covers the conversion and upload; only the upload listener or a missing
     * file hides it again.
     */
    private void doUploadToService() {
        showLoading();
        wav2mp3();
    }

    private void upload() {
        // A new presenter per upload, with the caption trimmed the same way checkUploadEnable
        // tests it.
        new AddRecordVoicePresenter(uploadListener).doUploadVoice(mCurImgPath, mUploadAudioFile, mInputText.getText().toString().trim());
    }

    public AddRecordVoicePresenter.UploadListener uploadListener = new AddRecordVoicePresenter.UploadListener() {
        @Override
        public void onFailed(String err) {
            hideLoading();
            ToastUtil.show(err);
        }

        @Override
        public void onSuccess() {
            hideLoading();
            ToastUtil.show(R.string.toast_upload_success);
            finish();
        }
    };

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops recording or pauses playback when the screen goes to the background; READY returns
        // early because there is nothing to stop or redraw.
        switch (mCurrentState) {
            case STATE_READY:
                return;
            case STATE_RECORD:
                stopRecord();
                break;
            case STATE_PLAY:
                pausePlayRecord();
                break;
            default:
                break;
        }
        refreshStateLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PIC_REQUEST_CODE:
                List<BaseMedia> medias = Boxing.getResult(data);
                // Only the first chosen media is used; the original is shown and kept at once,
                // then compression replaces the path asynchronously.
                if (medias != null && medias.size() > 0) {
                    mCurImgPath = medias.get(0).getPath();
                    Glide.with(this).load(mCurImgPath).into(mAddImg);
                    compressFileWithLuban(mCurImgPath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A file that does not exist is only logged, and mCurImgPath keeps the picker path.
     */
    private void compressFileWithLuban(String path) {
        File file = new File(path);//原始文件
        if(file.exists()){
            Luban.Builder builder = Luban.with(this);
            builder.load(file);
            builder.ignoreBy(RECORD_LIMIT);
            builder.filter(new CompressionPredicate() {
                @Override
                public boolean apply(String s) {
                    // Paths ending in ".gif", in any letter case, fail the predicate and are left
                    // out of compression.
                    return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                }
            });
            builder.setCompressListener(new OnCompressListener() {
                @Override
                public void onSuccess(File file) {
                    // Compressed size in bytes, then the path, joined without a separator.
                    Log.e("*****", "压缩后 size:" + file.length() + file.getPath());
                    // 500 * 1024 = 512000 bytes. Upload is re-checked in both branches.
                    if (file.length() > 500 * 1024) {
                        ToastUtil.show("添加图片过大，请重新选择");
                        mAddImg.setImageResource(R.drawable.ic_record_page_add_img_icon);
                        mCurImgPath = "";
                        checkUploadEnable();
                        //压缩后仍过大，清除已选图片
                    } else {
                        //压缩成功
                        mCurImgPath = file.getPath();
                        checkUploadEnable();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A compression error only logs; mCurImgPath keeps the uncompressed picker
                    // path.
                    Log.e("***", "error");
                }

                @Override
                public void onStart() {
                    Log.e("*****", "压缩前 size:" + file.length());
                }
            });
            builder.launch();
        }else{
            Log.e("*****","图片不存在");
        }
    }

    /**
     * Both loading helpers check for null, so they do nothing if the view was not found.
     */
    private void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
