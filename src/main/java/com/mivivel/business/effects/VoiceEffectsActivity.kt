/*
 * Records a short voice clip, runs it through male, female or professional voice effects, can loop
 * a background sound under the result, and lets the user save or share the output. Taps on the
 * three grids go through handleItemClick, which sets the presenter's advanced item, asks the
 * presenter to process the recording, and then plays the output through playWithBackground.
 * Playback uses AudioPlayer, and the chosen background asset loops in a SoundPool. Recording goes
 * through WaveLineRecoder, whose callbacks drive a one-second Handler counter and set
 * initialFileName once conversion to WAV succeeds; save, share and effect selection all check that
 * field first. The shared flags canSelect, canSelectProfession and canPlay block repeat selections
 * while processing or ad and VIP flows are pending. onActivityResult picks those flows up again by
 * request code.
 */
package com.mivivel.business.effects

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker
import com.mivivel.MainApplication
import com.mivivel.R
import com.mivivel.base.BaseActivity
import com.mivivel.base.BaseCallBack
import com.mivivel.base.IView
import com.mivivel.base.Message
import com.mivivel.business.ad.AdManager
import com.mivivel.business.ad.AdSplashActivity
import com.mivivel.business.audio.AudioFileManager
import com.mivivel.business.audio.AudioMixTask
import com.mivivel.business.audio.AudioPlayer
import com.mivivel.business.audio.AudioProcesser
import com.mivivel.common.task.TaskCallback
import com.mivivel.dialog.NeedVipDialog
import com.mivivel.dialog.SaveAdjustmentEffectDialog
import com.mivivel.dialog.SaveEffectNameDialog
import com.mivivel.dialog.ShareAppVoiceDialog
import com.mivivel.dialog.TakeVipSuccessDialog
import com.mivivel.dialog.UsingTutorialDialog
import com.mivivel.factory.ThreadPoolFactory
import com.mivivel.helper.ResourceHelper
import com.mivivel.net.NetWork
import com.mivivel.utils.AnalysisReportUtil
import com.mivivel.utils.FileUtil
import com.mivivel.utils.PermissionUtil
import com.mivivel.utils.StringUtil
import com.mivivel.utils.ToastUtil
import com.mivivel.widget.button.RoundCornerButton
import com.mivivel.widget.recode.WaveLineRecoder
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the advanced view's progress listener, so tempo and pitch slider changes and the
 * preset save button arrive here as callbacks.
 */
open class VoiceEffectsActivity : BaseActivity(), IView, View.OnClickListener,
    VoiceEffectsAdvancedView.OnVoiceEffectsProgessListener {
    /**
     * Cleared in handleItemClick when an ad-gated effect is chosen on a real recording. It is set
     * back in isEffectsNeedAD and on the abort paths. While it is false, the male and female grid
     * listeners drop taps.
     */
    private var canSelect = true//是否可以继续加鉴
    /**
     * Snapshot of the background grid selection, taken at the start of every onClick. Position 0
     * means no background, so save and share skip mixing.
     */
    @JvmField protected var backgroundSelectedPosition = 0

    private var maleView: RecyclerView? = null
    private var femaleView: RecyclerView? = null
    private var backgroundView: RecyclerView? = null
    private var maleAdapter: VoiceEffectsAdapter? = null
    private  var femaleAdapter: VoiceEffectsAdapter? = null
    private var backgroundAdapter: VoiceEffectsAdapter? = null

    private var player: AudioPlayer? = null

    @JvmField protected var mPresenter: VoiceEffectsPresenter? = null
    @JvmField protected var advancedView: VoiceEffectsAdvancedView? = null
    private var rcbRecordEffects: RoundCornerButton? = null
    private var rcbREC: RoundCornerButton? = null
    @JvmField protected var btnSave: Button? = null
    @JvmField protected var btnShare: Button? = null
    /**
     * Base name, without extension, of the last converted recording. A non-mp3 professional effect
     * output replaces it, so later tempo and pitch changes process that output instead.
     */
    private var recodeFileName: String? = null
    /**
     * Set only when the recorder reports a successful WAV conversion. Null means nothing usable
     * has been recorded yet.
     */
    @JvmField protected var initialFileName: String? = null

    private var timeTextView: TextView? = null

    private var soundPool: SoundPool? = null
    /**
     * Sample id returned by SoundPool.load; the load-complete listener plays it.
     */
    private var soundPoolID: Int = 0
    /**
     * Id of the looping background stream; 0 means there is no stream to stop.
     */
    private var soundPoolStreamID: Int = 0

    private var mWaveLineRecoder: WaveLineRecoder? = null

    /**
     * Ticks the on-screen timer during playback. It shares timerNumber with the recording counter,
     * mTimeTextRunnable.
     */
    private var timeTextRunnable: Runnable? = null

    // 当前选中的音频文件路径
    @JvmField protected var currentSelectedAudioFile: String? = null
    /**
     * Title of the effect last applied. The player's completion callback compares it with the
     * original-effect title to decide whether to offer an ad.
     */
    private var currentSelectedEffectTitle: String? = null
    private var defaultFileName: File? = null
    private var defaultFilePath: String? = null
    private var mHandler: Handler? = null
    /**
     * Stops a second ad activity from being launched before request 111 returns.
     */
    private var isEffectsNeedADShowing = false //变声器板块视频广告是否正在播放
    private var mTimeTextRunnable: Runnable? = null
    /**
     * Seconds counter shared by the playback and recording timers. Each start or stop of either
     * timer resets it to 0.
     */
    private var timerNumber: Int = 0
    /**
     * False while a professional effect is processing, so a second professional tap in that window
     * is rejected with a toast.
     */
    private var canSelectProfession = true
    /**
     * Reset to true whenever playback completes. It turns false when a normal effect finishes
     * while a professional job is still running, and then that professional result is not played
     * when it arrives.
     */
    private var canPlay = true

    private var btnMale: Button? = null
    private var btnFemale: Button? = null
    private var ivPlaySoundWave: ImageView? = null

    /**
     * Created only when the VIP flow starts its third-step ad with request 112, and shown when
     * that request returns.
     */
    private var successDialog: TakeVipSuccessDialog? = null

    //录音时间限制(S)
    @JvmField protected var limitRecordTime = 30

    /**
     * Sets the layout and title bar before initView, because initView looks up every view in the
     * layout set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_effects)
        setLeftButton(R.drawable.nav_back)
        setTopTitle(R.string.home_tab_title_01)
        setRightButton(ResourceHelper.getString(R.string.use_tutorial))
        initView()
    }

    /**
     * Handles taps in the male grid and hands handleItemClick's result back to the adapter.
     */
    private val maleListener = object : VoiceEffectsAdapter.OnVoiceEffectListener {
        override fun onChildClick(
            recyclerView: RecyclerView, view: View, position: Int,
            item: BaseVoiceEffectItem
        ): Boolean {
            // The event is posted before the canSelect check, so taps that are dropped are still
            // counted.
            AnalysisReportUtil.postEvent("2004006", "点击每个音效次数")
            if (!canSelect) return false

            return handleItemClick(item, true)
        }
    }

    /**
     * Same as the male listener, except that it marks the item as female.
     */
    private val femaleListener = object : VoiceEffectsAdapter.OnVoiceEffectListener {
        override fun onChildClick(
            recyclerView: RecyclerView, view: View, position: Int,
            item: BaseVoiceEffectItem
        ): Boolean {
            AnalysisReportUtil.postEvent("2004006", "点击每个音效次数")
            if (!canSelect) return false

            return handleItemClick(item, false)
        }
    }

    /**
     * A background tap re-applies the currently selected voice effect, so that playWithBackground
     * starts the newly chosen background loop under it. Unlike the voice grids, this tap is not
     * blocked by canSelect.
     */
    private val backgroundListener = object : VoiceEffectsAdapter.OnVoiceEffectListener {
        override fun onChildClick(
            recyclerView: RecyclerView, view: View, position: Int, item: BaseVoiceEffectItem
        ): Boolean {
            AnalysisReportUtil.postEvent("2004007", "点击每个环境音效")
            // The visible grid decides which adapter and presenter list are used. For example,
            // with the female grid showing and position 2 selected, the female item at index 2 is
            // applied again.
            val isMale = maleView!!.visibility == View.VISIBLE
            val selectEffectPos =
                if (isMale) maleAdapter!!.selectItemPosition else femaleAdapter!!.selectItemPosition

            val effectItem: BaseVoiceEffectItem
            if (isMale) {
                mPresenter!!.getMaleEffectPath(selectEffectPos)
                effectItem = mPresenter!!.getMaleVoiceItemIn(selectEffectPos)
            } else {
                mPresenter!!.getFemaleEffectPath(selectEffectPos)
                effectItem = mPresenter!!.getFemaleVoiceItemIn(selectEffectPos)
            }

            handleItemClick(effectItem, isMale)
            // Reports the tap as handled whatever handleItemClick returns.
            return true
        }
    }

    /**
     * Open so subclasses can change setup. Each RecyclerView gets its own four-column
     * GridLayoutManager, because one layout manager cannot be attached to two RecyclerViews.
     */
    open fun initView() {
        mPresenter = VoiceEffectsPresenter(this, RxPermissions(this))

        advancedView = findViewById(R.id.view_adjust_attribute) as VoiceEffectsAdvancedView
        rcbRecordEffects =  findViewById(R.id.bcb_effects_record) as RoundCornerButton
        rcbREC =  findViewById(R.id.showREC) as RoundCornerButton
        btnSave = findViewById(R.id.btn_save) as Button
        btnShare = findViewById(R.id.btn_share) as Button
        btnMale = findViewById(R.id.btn_male) as Button
        btnFemale = findViewById(R.id.btn_female) as Button
        advancedView!!.setVoiceEffectsProgessListener(this)
        // The advanced view shows the presenter's item, and handleItemClick reassigns it after
        // every selection.
        advancedView!!.item = mPresenter!!.advancedItem
        advancedView!!.setVolumeSeekBarVisibility(false)

        btnFemale!!.setOnClickListener(this)
        btnMale!!.setOnClickListener(this)
        btnShare!!.setOnClickListener(this)
        btnSave!!.setOnClickListener(this)
        rcbRecordEffects!!.setOnClickListener(this)

        timeTextView =  findViewById(R.id.tv_voice_effects_time) as TextView
        timeTextView!!.setText(R.string.cleae_time_count)
        ivPlaySoundWave =  findViewById(R.id.iv_play_sound_wave) as ImageView
        // The wave animation is loaded once; playback and recording only toggle its visibility.
        Glide.with(this).load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(
            ivPlaySoundWave!!
        )

        var layoutManager = GridLayoutManager(this, 4)
        maleView =  findViewById(R.id.effects_male) as RecyclerView
        maleAdapter = VoiceEffectsAdapter(this, mPresenter!!.maleVoiceItems, maleListener)
        maleView!!.adapter = maleAdapter
        maleView!!.layoutManager = layoutManager
        maleView!!.isNestedScrollingEnabled = false

        layoutManager = GridLayoutManager(this, 4)
        femaleView = findViewById(R.id.effects_female) as RecyclerView
        femaleAdapter = VoiceEffectsAdapter(this, mPresenter!!.femaleVoiceItems, femaleListener)
        femaleView!!.adapter = femaleAdapter
        femaleView!!.layoutManager = layoutManager
        femaleView!!.isNestedScrollingEnabled = false

        layoutManager = GridLayoutManager(this, 4)
        backgroundView =  findViewById(R.id.background_grid) as RecyclerView
        backgroundAdapter = VoiceEffectsAdapter(this, mPresenter!!.backgroundItems, backgroundListener)
        backgroundView!!.adapter = backgroundAdapter
        backgroundView!!.layoutManager = layoutManager
        backgroundView!!.isNestedScrollingEnabled = false

        // onStart begins a one-second playback counter. onCompleted stops that counter, resets it
        // and stops the background loop.
        player = AudioPlayer()
        player!!.setPlayerListener(object : AudioPlayer.OnAudioPlayerListener {
            override fun onStart() {
                ivPlaySoundWave!!.visibility = View.VISIBLE
                // The null check keeps a repeated onStart from posting a second runnable, which
                // would make the timer tick twice per second.
                if (timeTextRunnable == null) {
                    timeTextRunnable = object : Runnable {
                        override fun run() {
                            timerNumber++
                            timeTextView!!.setText(StringUtil.getStringTime(timerNumber))
                            // Reposts itself every second until onCompleted removes it.
                            mHandler!!.postDelayed(this, 1000)
                        }
                    }
                    // The first run happens at once, so the display reads 1 right away, then 2 a
                    // second later.
                    mHandler!!.postDelayed(timeTextRunnable, 0)
                }
            }

            override fun onCompleted(isCompleted: Boolean) {
                canPlay = true
                ivPlaySoundWave!!.visibility = View.GONE
                mHandler!!.removeCallbacks(timeTextRunnable)
                timeTextRunnable = null
                timerNumber = 0
                soundPoolStop()
                // Only the natural end of a non-original effect's playback on a real recording can
                // lead to the ad prompt; playback of the bundled default sample cannot.
                if (currentSelectedEffectTitle != null && currentSelectedEffectTitle != ResourceHelper.getString(
                        R.string.float_origin_effect
                    )
                    && initialFileName != null && isCompleted && currentSelectedEffectTitle != null) {
                    isEffectsNeedAD()
                }
            }
        })

        // The string resource is used as an asset path. Its cached copy is what playAudio falls
        // back to when nothing has been recorded.
        defaultFileName = File(StringUtils.getString(R.string.default_voice))
        defaultFilePath =
            FileUtil.getAssetsCacheFile(MainApplication.getInstance()!!.baseContext, defaultFileName!!.path).absolutePath
        // Created on the main thread during onCreate, so both counter runnables update the views
        // on the UI thread.
        mHandler = Handler()
        if (soundPool == null) {
            // The pool allows up to 100 streams on the music stream. Every completed load is
            // played at half volume on both channels, with priority 1, a loop count of 20 (21
            // plays in all) and normal rate.
            soundPool = SoundPool(100, AudioManager.STREAM_MUSIC, 0)
            soundPool!!.setOnLoadCompleteListener(object : SoundPool.OnLoadCompleteListener {
                override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
                    soundPoolStreamID = soundPool.play(soundPoolID, 0.5f, 0.5f, 1, 20, 1f)
                }
            })
        }
        initWaveLineRecoder()
    }

    /**
     * 变声※※※ 音效是否需要观看视频广告
     */
    fun isEffectsNeedAD() {
        //全局canSelect开关打开 （全局开关）
        canSelect = true
        // A second playback completion while the ad activity is still open would otherwise launch
        // another ad. The flag is cleared when request 111 comes back.
        if (isEffectsNeedADShowing) return

        //音效不需要Vip，且需要广告
        if (!AdManager.getInstance().isShowEffectNeedVip(currentSelectedEffectTitle) && AdManager.getInstance()
                .isNeedShowAD()) {
            // The effect title, position id and description travel as extras, and the result
            // returns under request code 111.
            val intent = Intent(this@VoiceEffectsActivity, VoiceEffectsAdActivity::class.java)
            var bundle = Bundle()
            bundle.putString("title", currentSelectedEffectTitle)
            bundle.putString("positionId", "3008")
            bundle.putString("description", "变声器板块试听音效")
            intent!!.putExtras(bundle)
            startActivityForResult(intent, 111)
            isEffectsNeedADShowing = true
        }
    }


    /**
     * The title-bar back arrow acts like the system back key.
     */
    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        onBackPressed()
    }

    /**
     * Playback is stopped as the screen closes, before dismiss().
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (player != null) {
            player!!.stop()
        }
        dismiss()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        AnalysisReportUtil.postEvent("2004008", "点击变声器使用教程按钮")
        UsingTutorialDialog(this@VoiceEffectsActivity).show()
    }

    /**
     * Stops any recording in progress, releases the player and the sound pool, and clears this
     * session's processed and recorded files through AudioFileManager.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mWaveLineRecoder != null) {
            mWaveLineRecoder!!.stopRecord()
        }

        player!!.release()

        soundPoolRelease()
        AudioFileManager.clearProcessFile()
        AudioFileManager.clearRecodeFile()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Both ad launches that use request 111, the listening ad and the free-VIP ad, land in the
        // first branch. The result code is not checked.
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n")
        //音效需要Vip，需要广告，当观看完video广告给奖励之后
        if (requestCode == 111) {
            // Allows the next completed playback to offer an ad again.
            isEffectsNeedADShowing = false

            val vipDialog = NeedVipDialog(
                this@VoiceEffectsActivity,
                "2004012",
                "点击去解锁按钮",
                true
            )
            // Passing false means a dialog at step 3 will route its next ad through request 112.
            vipDialogShow(vipDialog, false)
        } else if (requestCode == 112) {
            //领会员第三步跳转
            successDialog!!.show()
        }

    }

    /**
     * 开会员弹窗相关
     */
    private fun vipDialogShow(vipDialog: NeedVipDialog, isClickEffect: Boolean) {
        // The listener has three outcomes: watch an ad toward VIP, decline and see a splash ad, or
        // just close.
        vipDialog.setListener(object : NeedVipDialog.OnNeedVipDialogListener {
            override fun onClickAd(activity: Activity) {
                val jsonObject = JSONObject()
                try {
                    // Only put can throw here, so the catch just logs and the event is still
                    // posted without the count.
                    jsonObject.put("count", NeedVipDialog.step.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                AnalysisReportUtil.postEvent("2004013", "变声器点击免费零会员按钮", jsonObject)
                //变声器页面 弹窗领会员广告
                var intentAd = Intent(activity, VoiceEffectsAdActivity::class.java)
                var bundle = Bundle()
                bundle.putString("positionId", "3003")
                bundle.putString("description", "变声器效板块免费领会员")
                intentAd!!.putExtras(bundle)
                // Request 112 is used only when the dialog's shared step is 3 and the dialog was
                // not opened by an effect tap. For example, at step 2 the ad uses 111, and its
                // return opens the VIP dialog again.
                if (NeedVipDialog.step == 3 && !isClickEffect) {
                    successDialog = TakeVipSuccessDialog(this@VoiceEffectsActivity)
                    startActivityForResult(intentAd, 112)
                } else {
                    startActivityForResult(intentAd, 111)//跳转到广告页面
                }
            }

            override fun onClickCancel(activity: Activity) {
                //观看广告页面
                //选择音效 弹窗不同意广告
                var intentAd = Intent(activity, AdSplashActivity::class.java)
                var bundle = Bundle()
                bundle.putString("positionId", "3009")
                bundle.putString("description", "变声器板块弹窗关闭")
                intentAd!!.putExtras(bundle)
                startActivity(intentAd)
            }

            override fun onClickClose() {
                AnalysisReportUtil.postEvent("2004016", "领会员弹窗关闭按钮")
            }
        })
        vipDialog.show()
    }

    /**
     * 点击按钮RecordEffects button
     * onStartRecodeButtonClick
     * true：开始录音
     * false：停止录音
     */
    private fun onStartRecodeButtonClick() {
        // Without record permission, the presenter is asked to request it and the button keeps its
        // current state.
        if (!PermissionUtil.isGrantedRecord(RxPermissions(this))) {
            mPresenter!!.requestPermission(Message.obtain(this))
            return
        }
        // 开始录音
        if (!mWaveLineRecoder!!.isRecording) {
            //改变文字变色按钮
            rcbRecordEffects!!.text = getString(R.string.record_effects_completed)
            // The REC indicator and the button share the colour that marks an active recording.
            rcbRecordEffects!!.setColorNormal(resources.getColor(R.color.clickComplete))
            rcbREC!!.setColorNormal(resources.getColor(R.color.clickComplete))
            //  恢复默认录制时长--修改普通文件60秒
            mWaveLineRecoder!!.setMaxRecordTime((60 * 1000).toLong())
            // The recorder's onStartRecord callback starts the counter.
            mWaveLineRecoder!!.onStartRecord()
            ivPlaySoundWave!!.visibility = View.VISIBLE
        }
        //停止录音
        else {
            // Stopping switches the button to the re-record label. The recorder then reports
            // onStopRecord and, after conversion, onConvertToWavSucceed, which plays the
            // recording.
            rcbRecordEffects!!.text = getString(R.string.again_record_effects)
            rcbRecordEffects!!.setColorNormal(resources.getColor(R.color.recordVoice))
            timerNumber = 0
            timeTextView!!.text = StringUtil.getStringTime(0)
            mWaveLineRecoder!!.stopRecord()
            ivPlaySoundWave!!.visibility = View.GONE
        }
    }

    //点击事件
    override fun onClick(view: View) {
        // Reports the click to the analytics tracker before it is handled.
        Tracker.onClick(view)
        val id = view.id

        // The background selection is read on every click, so save and share use the selection
        // current at tap time.
        backgroundSelectedPosition = backgroundAdapter!!.selectItemPosition
        val backgroundItemIn = mPresenter!!.getBackgroundItemIn(backgroundSelectedPosition)
        when (id) {
            R.id.bcb_effects_record //录音部分
            -> {
                // The record button works as a loop driven by its label: begin starts recording,
                // completed stops it, and again goes back to begin. Each branch compares the
                // current label with its string resource.
                if (rcbRecordEffects!!.text.equals(StringUtils.getString(R.string.begin_effect))) {
                    // A new take clears processed files, resets the timer and recorder, starts
                    // recording, and puts all three grids back at position 0.
                    AudioFileManager.clearProcessFile()
                    onCancelRecodButtonClick()//重录
                    onStartRecodeButtonClick()
                    maleAdapter!!.selectItemPosition = 0
                    femaleAdapter!!.selectItemPosition = 0
                    backgroundAdapter!!.selectItemPosition = 0
                } else if (rcbRecordEffects!!.text.equals(StringUtils.getString(R.string.record_effects_completed))) {
                    // Marks the raw recording as the original effect, so its playback finishing
                    // does not trigger the ad prompt.
                    currentSelectedEffectTitle = ResourceHelper.getString(R.string.float_origin_effect)
                    onStartRecodeButtonClick()//停止录音
                    rcbREC!!.setColorNormal(resources.getColor(R.color.colorNoRecord))
                } else if (rcbRecordEffects!!.text.equals(StringUtils.getString(R.string.again_record_effects))) {
                    // The re-record label does not record; it only restores the begin state, so
                    // the next tap starts a new take.
                    timeTextView!!.setText(R.string.cleae_time_count)
                    player!!.stop()
                    rcbRecordEffects!!.text = getString(R.string.begin_effect)
                    rcbRecordEffects!!.setColorNormal(resources.getColor(R.color.colorTheme))
                    //恢复初始状态
                    maleAdapter!!.selectItemPosition = 0
                    femaleAdapter!!.selectItemPosition = 0
                    backgroundAdapter!!.selectItemPosition = 0
                }
            }
            R.id.btn_female
            //女声按钮
            -> {
                AnalysisReportUtil.postEvent("2004005", "点击女声音效按钮")
                // Switching the grids also decides which gender's selection a background tap
                // re-applies.
                maleView!!.visibility = View.GONE
                femaleView!!.visibility = View.VISIBLE
                btnFemale!!.setBackgroundResource(R.drawable.bg_border_radius_17_theme)
                btnMale!!.setBackgroundResource(R.drawable.bg_border_radius_17_white)
            }
            R.id.btn_male -> {
                AnalysisReportUtil.postEvent("2004004", "点击男声音效按钮")
                maleView!!.visibility = View.VISIBLE
                femaleView!!.visibility = View.GONE
                btnMale!!.setBackgroundResource(R.drawable.bg_border_radius_17_theme)
                btnFemale!!.setBackgroundResource(R.drawable.bg_border_radius_17_white)
            }
            R.id.btn_save -> {
                AnalysisReportUtil.postEvent("2004009", "变声器点击保存按钮")
                if (initialFileName == null) {
                    ToastUtil.show(R.string.voice_effects_toast_first_do)
                    return
                }
                // With a background chosen, the voice and the background are mixed first and the
                // mixed file is saved. Otherwise the current effect file is saved as it is.
                if (backgroundSelectedPosition != 0) {
                    createMixAudio(
                        backgroundItemIn.title,
                        backgroundItemIn.defaultEffectsFile,
                        object : OnMixAudioFinishInterface {
                            override fun onSuccess(mixFile: String) {
                                renameSaveFavorite(mixFile)
                            }
                        })
                } else {
                    renameSaveFavorite(currentSelectedAudioFile)
                }
            }
            //分享按钮
            R.id.btn_share -> {
                AnalysisReportUtil.postEvent("2004010", "变声器点击分享按钮")

                // A local copy of the field, used by the null check in the no-background branch.
                val currentSelectedAudioFile = currentSelectedAudioFile
                if (initialFileName != null) {
                    if (backgroundSelectedPosition != 0) {
                        // A mix for the same voice file and background title is reused if it
                        // already exists on disk. Only when it is missing is a new mix made.
                        val mixFile = AudioFileManager.getBackgroundMixFilePath(
                            FileUtil.getFileName(this.currentSelectedAudioFile),
                            backgroundItemIn.title
                        ) + AudioFileManager.getDefAudioExtension()
                        if (FileUtil.isFileExistence(mixFile)) {
                            var sendDialog = ShareAppVoiceDialog(this@VoiceEffectsActivity, mixFile)
                            sendDialog!!.show()
                        } else {
                            // Captured so the async mix callback can build the share dialog for
                            // this activity.
                            val activity = this@VoiceEffectsActivity
                            createMixAudio(
                                backgroundItemIn.title,
                                backgroundItemIn.defaultEffectsFile,
                                object : OnMixAudioFinishInterface {
                                    override fun onSuccess(mixFile: String) {
                                        var sendDialog = ShareAppVoiceDialog(activity, mixFile)
                                        sendDialog!!.show()
                                    }
                                })
                        }
                    } else {
                        if (currentSelectedAudioFile == null) {
                            ToastUtil.show(R.string.voice_effects_toast_unchoose_effects)
                        } else {
                            var sendDialog = ShareAppVoiceDialog(this@VoiceEffectsActivity, currentSelectedAudioFile)
                            sendDialog!!.show()
                        }
                    }
                } else {
                    ToastUtil.show(R.string.voice_effects_toast_first_do)
                }
            }
        }
    }

    /**
     * Asks for a name, lets the presenter turn it into a target path, and copies the file there. A
     * null target returns early and leaves the dialog open. After a successful copy the file is
     * also added to favourites; the dialog closes either way, with a toast if the copy failed.
     */
    private fun renameSaveFavorite(filePath: String?) {
        if (mPresenter == null) return
        val dialog = SaveEffectNameDialog(this@VoiceEffectsActivity)
        dialog.setListener(object : SaveEffectNameDialog.onFavoriteNameListener {
            override fun onYes(name: String) {
                val filePathTarget = mPresenter!!.confirmRenameFile(name)
                    ?: return

                if (FileUtils.copy(filePath, filePathTarget)) {
                    AudioFileManager.saveAudioToFavorite(filePathTarget)
                    dialog.dismiss()
                } else {
                    ToastUtil.show(StringUtils.getString(R.string.toast_rename_error))
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }

    /**
     * Callback for createMixAudio. It fires only when the mix task returns a non-null path.
     */
    interface OnMixAudioFinishInterface {
        fun onSuccess(mixFile: String)
    }


    /**
     * 初始化录音组件
     */
    private fun initWaveLineRecoder() {
        // Start begins the seconds counter. Stop ends it and points currentSelectedAudioFile at
        // the new recording. A successful conversion publishes the file name and plays the result.
        mWaveLineRecoder = WaveLineRecoder(this)
        mWaveLineRecoder!!.setOnRecordStateChangeListener(object : WaveLineRecoder.OnRecordStateChangeListener {
            override fun onStartRecord() {
                startRecodeCount()
            }

            override fun onStopRecord(recordFile: File) {
                stopRecodeCount()
                currentSelectedAudioFile =
                    AudioFileManager.getRecodeFilePathWithExtension(mWaveLineRecoder!!.getRecordFileName())
            }

            override fun onConvertToWavSucceed(filePath: String) {
                //录音结束
                recodeFileName = mWaveLineRecoder!!.recordFileName
                initialFileName = recodeFileName
                // Playing the WAV starts the playback timer through the player's onStart callback.
                player!!.play(filePath)

            }
        })
    }

    override fun onResume() {
        // Each time the screen returns, user info is requested and then the male and female grids
        // are redrawn; the background grid is not.
        super.onResume()
        NetWork.requestUserInfo(object : BaseCallBack {
            override fun onCallBack() {
                if (maleAdapter != null) {
                    maleAdapter!!.notifyDataSetChanged()
                }
                if (femaleAdapter != null) {
                    femaleAdapter!!.notifyDataSetChanged()
                }
            }
        })
    }


    /**
     * 开启录音时间计数器
     */
    private fun startRecodeCount() {
        // The counter always restarts from zero for a new recording.
        timerNumber = 0
        // The null check keeps a single recording runnable. The toast shows the limit by
        // formatting limitRecordTime into the string.
        if (mTimeTextRunnable == null) {
            ToastUtil.show(String.format(StringUtils.getString(R.string.voice_effects_toast_limit_seconds), limitRecordTime))
            mTimeTextRunnable = object : Runnable {
                override fun run() {
                    // The first run comes immediately with 1, so at the default limit of 30 the
                    // thirtieth run, about 29 seconds in, calls forceStopRecord instead of
                    // reposting.
                    timerNumber++
                    if (timerNumber >= limitRecordTime) {
                        //计时完成
                        forceStopRecord()
                    } else {
                        // The display and the repost happen only below the limit, so the runnable
                        // ends itself after a forced stop.
                        timeTextView!!.setText(StringUtil.getStringTime(timerNumber))
                        mHandler!!.postDelayed(this, 1000)

                    }
                }
            }
            mHandler!!.postDelayed(mTimeTextRunnable, 0)
        }
    }

    /**
     * 结束录音时间计数器
     */
    private fun stopRecodeCount() {
        // Called from the recorder's stop callback. Clearing the field lets the next recording
        // create a fresh runnable.
        mHandler!!.removeCallbacks(mTimeTextRunnable)
        mTimeTextRunnable = null
    }

    /**
     * 强制结束录音
     */
    fun forceStopRecord() {
        // Puts the UI straight into the stopped state, so the next record-button tap takes the
        // re-record branch.
        timerNumber = 0
        rcbREC!!.setColorNormal(resources.getColor(R.color.colorNoRecord))
        timeTextView!!.text = StringUtil.getStringTime(0)
        rcbRecordEffects!!.setText(R.string.again_record_effects)
        rcbRecordEffects!!.setColorNormal(resources.getColor(R.color.recordVoice))
        //Stop record
        mWaveLineRecoder!!.stopRecord()
    }

    /**
     * 播放声音
     *
     * @param fileName
     */
    fun soundPoolPlay(fileName: String) {
        // Any looping background stream is stopped before a new sample loads. Playback itself
        // starts later, in the load-complete listener.
        if (soundPoolStreamID != 0) {
            soundPool!!.stop(soundPoolStreamID)
            soundPoolStreamID = 0
        }

        // load returns before the sample is ready. The listener then plays the sample id stored
        // here.
        soundPoolID = soundPool!!.load(fileName, 1)
    }

    fun soundPoolStop() {
        // The stream id is left as it is, so a later soundPoolPlay stops that stream again.
        if (soundPoolStreamID != 0) {
            soundPool!!.stop(soundPoolStreamID)
        }
    }

    fun soundPoolRelease() {
        soundPoolStop()
        if (soundPool != null) {
            // After release the stream id is zeroed, so later stop calls skip the pool.
            soundPool!!.release()
            soundPoolStreamID = 0
        }
    }

    // 点击录制 重录按钮
    private fun onCancelRecodButtonClick() {
        // Stops playback and resets the counter, re-initialises the recorder, and clears earlier
        // recordings before a new take begins.
        resetRecordStatus()
        mWaveLineRecoder!!.initRecorder()

        //恢复初始状态
        AudioFileManager.clearRecodeFile()
    }

    /**
     * 开始录音
     */
    private fun startRecode() {
        // The same start/stop toggle as onStartRecodeButtonClick, without the permission check.
        if (!mWaveLineRecoder!!.isRecording) {
            rcbRecordEffects!!.text = getString(R.string.record_effects_completed)
            rcbRecordEffects!!.setColorNormal(resources.getColor(R.color.clickComplete))
            rcbREC!!.setColorNormal(resources.getColor(R.color.clickComplete))
            //  恢复默认录制时长--修改普通文件60秒
            mWaveLineRecoder!!.setMaxRecordTime((60 * 1000).toLong())
            mWaveLineRecoder!!.onStartRecord()
            ivPlaySoundWave!!.visibility = View.VISIBLE
        }
        //停止录音
        else {
            rcbRecordEffects!!.text = getString(R.string.again_record_effects)
            rcbRecordEffects!!.setColorNormal(resources.getColor(R.color.recordVoice))
            timerNumber = 0
            timeTextView!!.text = StringUtil.getStringTime(0)
            mWaveLineRecoder!!.stopRecord()
            ivPlaySoundWave!!.visibility = View.GONE
        }
    }

    /**
     * 重置录音计数器状态
     */
    private fun resetRecordStatus() {
        player!!.stop()
        timerNumber = 0
        timeTextView!!.text = StringUtil.getStringTime(0)
    }

    private fun playAudio(audioFile: String?) {
        // The file is chosen in this order: the given path, then the last recording, then the
        // cached default sample. For example, playAudio(null) before any recording plays
        // defaultFilePath.
        player!!.stop()
        currentSelectedAudioFile = when {
            audioFile == null -> {
                if (recodeFileName == null) {
                    defaultFilePath
                } else {
                    AudioFileManager.getRecodeFilePathWithExtension(recodeFileName)
                }
            }
            else -> audioFile
        }

        timerNumber = 0

        player!!.play(currentSelectedAudioFile)
    }

    private fun playWithBackground(selectedAudioFile: String?) {
        var selectedAudioFile = selectedAudioFile
        // Any previous loop is stopped first, so switching the background never layers two loops.
        soundPoolStop()

        val index = backgroundAdapter!!.selectItemPosition
        // Position 0 means no background. Otherwise the cached asset is loaded and the pool's
        // listener starts it looping.
        if (index != 0) {
            soundPoolPlay(
                FileUtil.getAssetsCacheFile(baseContext, mPresenter!!.getBackgroundFilePath(index)).absolutePath
            )
        }

        // With no processed path given, the raw recording named by initialFileName is played.
        if (selectedAudioFile == null) {
            selectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(initialFileName)
        }

        currentSelectedAudioFile = selectedAudioFile
        player!!.play(currentSelectedAudioFile)
    }


    /**
     * The background asset is resolved to a cached file. The output path comes from the current
     * audio file's name plus the background title, so each voice and background pair maps to one
     * path.
     */
    protected fun createMixAudio(title: String, defaultEffectsFile: String, finishInterface: OnMixAudioFinishInterface) {
        val backgroundFile = FileUtil.getAssetsCacheFile(baseContext, defaultEffectsFile).absolutePath

        val mixFile = AudioFileManager.getBackgroundMixFilePath(
            FileUtil.getFileName(currentSelectedAudioFile),
            title
        )

        val audioMixTask = AudioMixTask(mixFile, currentSelectedAudioFile, backgroundFile)
        audioMixTask.setCallback(object : TaskCallback<String> {
            override fun onSuccess(data: String?) {
                if (data != null) {
                    ToastUtil.closeLoadingToast()
                    finishInterface.onSuccess(data)
                }
            }

            override fun onFailed(e: Exception) {
                ToastUtil.closeLoadingToast()
                ToastUtil.show(e.message)
            }
        })

        // Mixing runs on the shared thread pool. Both callbacks close the loading toast shown just
        // after this.
        ThreadPoolFactory.getThreadPool().execute(audioMixTask)

        ToastUtil.showLoadingToast(ResourceHelper.getString(R.string.processing))
    }

    /**
     * The new tempo is stored on the advanced item and recodeFileName is processed again with the
     * current pitch. The result plays over the selected background.
     */
    override fun onTempoChange(tempo: Int) {
        mPresenter!!.advancedItem.effectsTempo = tempo

        mPresenter!!.processAudio(
            tempo, mPresenter!!.advancedItem.effectsPitch, recodeFileName,
            mPresenter!!.advancedItem, object : AudioProcesser.OnProcessCompletedListener {
                override fun onComleted(outputFilePath: String) {
                    playWithBackground(outputFilePath)
                }
            })

    }

    /**
     * Mirrors onTempoChange: the new pitch is stored and combined with the stored tempo.
     */
    override fun onPitchChange(pitch: Int) {
        mPresenter!!.advancedItem.effectsPitch = pitch

        mPresenter!!.processAudio(
            mPresenter!!.advancedItem.effectsTempo, pitch, recodeFileName,
            mPresenter!!.advancedItem, object : AudioProcesser.OnProcessCompletedListener {
                override fun onComleted(outputFilePath: String) {
                    playWithBackground(outputFilePath)
                }
            })
    }

    override fun onVolumeChange(progress: Int) {

    }


    /**
     * Saves the current slider settings as a named custom preset. The name must be distinct for
     * the item's gender. The presenter reports the outcome through a Message to handleMessage.
     */
    override fun onSaveButtonClick(v: View) {
        if (mPresenter!!.advancedItem == null) {
            ToastUtil.show(R.string.voice_effects_toast_unchoose_effects2)
            return
        }

        val defaultEffectName = mPresenter!!.defaultEffectName
        val dialog = SaveAdjustmentEffectDialog(this@VoiceEffectsActivity, defaultEffectName)
        dialog.setListener(object : SaveAdjustmentEffectDialog.OnSaveAdjustmentEffectsListener {
            override fun onClickSave(effectName: String) {
                val item = mPresenter!!.advancedItem
                item.title = effectName

                // A duplicate name only shows a toast, and the dialog stays as it is.
                if (mPresenter!!.detectFinalNameDistinct(effectName, item.isMale)) {
                    mPresenter!!.saveGenderDistinctCustomerItem(item, Message.obtain(this@VoiceEffectsActivity))
                } else {
                    ToastUtil.show(R.string.voice_effects_toast_has_name)
                }
            }
        })
        dialog.show()
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showMessage(info: String) {}

    /**
     * Message 1 is the permission notice. Messages 2 and 3 reload the male and female grids from
     * the presenter after a preset is saved. Any other message is ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1 -> showMessage(ResourceHelper.getString(R.string.voice_effects_toast_permission))

            2 -> maleAdapter!!.resetDataItems(mPresenter!!.maleVoiceItems)

            3 -> femaleAdapter!!.resetDataItems(mPresenter!!.femaleVoiceItems)

            else -> {
            }
        }
    }
    private var canProfessionalPlay = true
    private var canProfessionalModeDoing = true

    /**
     * 处理快捷音效点击事件
     *
     * @param item
     * @param isMale
     * @return
     */
    private fun handleItemClick(item: BaseVoiceEffectItem, isMale: Boolean): Boolean {
        // Every tap first refreshes the slider layout, even when it ends up rejected.
        advancedView!!.refreshSeekLayout()
        // When getAPNType returns 0 and a recording exists, the tap is treated as handled without
        // any processing.
        if (NetWork.getAPNType() == 0 && initialFileName != null) {
            ToastUtil.show(R.string.voice_effects_toast_net_error)
            return true
        }

        //音效需要Vip，但是解锁的失败全局开关开之后canSelect =false（全局开关）
        if (!AdManager.getInstance().isShowEffectNeedVip(item.title)
            &&!item.isNeedVipUnlocked
            && AdManager.getInstance().isNeedShowAD()
            && (item.title != ResourceHelper.getString(R.string.voice_effect_title_original))
            && initialFileName != null
        ) {
            // Set when the effect needs no VIP, is not yet unlocked, ads are on, the effect is not
            // the original, and a recording exists. canSelect comes back once playback completes
            // and isEffectsNeedAD runs.
            canSelect = false
        }

        // The class must match exactly, so a subclass of VoiceEffectItem takes the else branch and
        // gets the preset values of 50.
        if (item::class.java == VoiceEffectItem::class.java) {
            val effectItem = item as VoiceEffectItem
            mPresenter!!.setAdvancedItem(
                effectItem.title, effectItem.effectsIconId, effectItem.effectsTempo, effectItem.effectsPitch,
                item.getDefaultEffectsFile(), item.isMale
            )

        } else {//专业变声预设数值都是50
            mPresenter!!.setAdvancedItem(
                item.title, item.getEffectsIconId(), 50, 50,
                item.getDefaultEffectsFile(), item.isMale
            )
        }
        // The view picks up the new values before the VIP check, so the sliders show the tapped
        // effect even if a dialog interrupts.
        advancedView!!.item = mPresenter!!.advancedItem
        //需要Vip的音效点击之后弹出选择会员的弹框
        if (item.isNeedVipUnlocked && AdManager.getInstance().isNeedShowAD()) {
            // A VIP item shown with ads on opens the unlock dialog and returns false before any
            // processing.
            AnalysisReportUtil.postEvent("2004011", "变声器点击会员音效弹窗弹出")

            var vipDialog = NeedVipDialog(this@VoiceEffectsActivity, "2004012", "点击去解锁按钮", true)
            vipDialogShow(vipDialog, true)
            return false
        }
        // The loading toast shown here is closed by the processing callbacks or by the abort paths
        // below.
        player!!.stop()
        ToastUtil.showLoadingToast(ResourceHelper.getString(R.string.voice_effects_toast_compositing))

        var fileName: String? = null
        if (initialFileName != null) {
            //神经错乱的一个判断
            fileName = AudioFileManager.getRecodeFilePathWithExtension(initialFileName)
            // If the recording file has vanished, the tap is aborted and canSelect is re-enabled,
            // so the grids respond again.
            if (!File(fileName).exists()) {
                ToastUtil.closeLoadingToast()
                ToastUtil.show(R.string.voice_effects_toast_file_none)
                canSelect = true
                return false
            }
        }
        canProfessionalPlay = true
        // The item carries the current recording name into processing.
        item.setRecodeName(recodeFileName)
        when (item::class.java) {
            //普通变声
            VoiceEffectItem::class.java -> {
                val effectItem = item as VoiceEffectItem
                currentSelectedEffectTitle = effectItem!!.title
                // A normal effect processes initialFileName with its own tempo and pitch, then
                // plays the output over the selected background.
                mPresenter!!.processAudio(
                    effectItem.effectsTempo, effectItem.effectsPitch,
                    initialFileName, effectItem, object : AudioProcesser.OnProcessCompletedListener {
                        override fun onComleted(outputFilePath: String) {
                            currentSelectedAudioFile = outputFilePath
                            ToastUtil.closeLoadingToast()
                            playWithBackground(outputFilePath)
                            // If a professional job is still running, clearing canPlay keeps its
                            // late result from replacing this one.
                            if (!canSelectProfession) {
                                canPlay = false
                            }
                        }
                    })
            }
            //专业变声
            ProfessionVoiceEffectItem::class.java -> {
                // Only one professional job may run at a time. A second tap gets a toast and frees
                // the grids.
                if (!canSelectProfession) {
                    //提示
                    ToastUtil.closeLoadingToast()
                    ToastUtil.show(StringUtils.getString(R.string.toast_professional_too_fast))
                    canSelect = true
                    return false
                }
                // The lock is released in both onSuccess and onFailed.
                canSelectProfession = false
                val effectItem = item as ProfessionVoiceEffectItem
                currentSelectedEffectTitle = effectItem!!.title
                mPresenter!!.processAudio(
                    50, 50,
                    initialFileName, effectItem, object : TaskCallback<String> {

                        override fun onSuccess(outputFilePath: String) {
                            canSelectProfession = true
                            // When canPlay has been cleared, the professional result is dropped
                            // without playing.
                            if (canPlay) {
                                ToastUtil.closeLoadingToast()
                                val recodeFile = File(outputFilePath)
                                // Only non-mp3 output becomes the new recording. For example, an
                                // output of ".../x.wav" sets recodeFileName to "x", so later
                                // slider changes process that file. Because contains is used,
                                // "mp3" anywhere in the path skips this step.
                                if (!outputFilePath.contains("mp3")) {
                                    recodeFileName = FileUtils.getFileNameNoExtension(recodeFile)
                                    currentSelectedAudioFile =
                                        AudioFileManager.getRecodeFilePathWithExtension(FileUtils.getFileNameNoExtension(recodeFile))
                                }
                                playWithBackground(outputFilePath)
                            }
                        }

                        // On failure both locks are released and the error message is shown.
                        override fun onFailed(e: Exception) {
                            canSelectProfession = true
                            ToastUtil.show(e.message)
                            canSelect = true
                        }

                    }
                )
            }
        }
        // True means the selection is accepted, even though processing finishes asynchronously.
        return true
    }
}
