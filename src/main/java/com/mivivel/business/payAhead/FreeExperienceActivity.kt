/*
 * Lets a user record a short voice clip and play it back through preset voice effects shown in a
 * two-column staggered grid. Tapping the record image first checks the record permission, then
 * starts or stops WaveLineRecoder. The recorder's listener runs a one-second Handler counter that
 * force-stops recording at CHECK_TIME, and stores the converted WAV name in recodeFileName once
 * conversion succeeds. Tapping an effect passes that name, with the item's tempo and pitch, to
 * FreeExperiencePresenter and plays the processed output. The single AudioPlayer is stopped on
 * back and before each recording, and on destroy it is released and the temporary audio files are
 * cleared.
 */
package com.mivivel.business.payAhead

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker
import com.mivivel.R
import com.mivivel.base.BaseActivity
import com.mivivel.base.IView
import com.mivivel.base.Message
import com.mivivel.business.audio.AudioFileManager
import com.mivivel.business.audio.AudioPlayer
import com.mivivel.business.audio.AudioProcesser
import com.mivivel.business.effects.VoiceEffectItem
import com.mivivel.helper.ResourceHelper
import com.mivivel.utils.PermissionUtil
import com.mivivel.utils.ToastUtil
import com.mivivel.widget.recode.WaveLineRecoder
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

/**
 * 免费体验界面
 */
class FreeExperienceActivity : BaseActivity(), View.OnClickListener, IView {
    private lateinit var rvFree: RecyclerView
    private lateinit var ivRecord: ImageView
    private lateinit var tvStatus: TextView

    private lateinit var presenter: FreeExperiencePresenter
    /**
     * Stays null until a recording has been converted to WAV; each later conversion replaces it.
     */
    private var recodeFileName: String? = null

    private lateinit var mWaveLineRecoder: WaveLineRecoder
    /**
     * Seconds counted by mTimeTextRunnable since recording began; reset to 0 on start and on a
     * forced stop.
     */
    private var timerNumber: Int = 0
    private lateinit var mHandler: Handler
    /**
     * Non-null only while a count is running, which lets startRecodeCount avoid posting a second
     * chain.
     */
    private var mTimeTextRunnable: Runnable? = null

    private lateinit var adapter: FreeExperienceAdapter
    private lateinit var player: AudioPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_experience)
        setLeftButton(R.drawable.nav_back)
        setTopTitle(R.string.free_experience)

        presenter = FreeExperiencePresenter(this, RxPermissions(this))
        rvFree = findViewById(R.id.rv_free)
        rvFree.layoutManager = StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
        adapter = FreeExperienceAdapter(this)
        // The grid is filled from the presenter's default effect list, so the presenter must be
        // created before the adapter.
        adapter.dataList = presenter.defFreeVoiceItems
        adapter.setListener(listener)
        rvFree.adapter = adapter

        ivRecord = findViewById(R.id.iv_record_status)
        tvStatus = findViewById(R.id.tv_status)
        ivRecord.setOnClickListener(this)

        player = AudioPlayer()

        mHandler = Handler()
        initWaveLineRecoder()
    }

    override fun onLeftClick(v: View?) {
        super.onLeftClick(v)
        onBackPressed()
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        when (v.id) {
            R.id.iv_record_status -> onStartRecodeButtonClick()
            else -> {
            }
        }
    }

    /**
     * Effects are refused while recording; otherwise the item is highlighted and a loading toast
     * stays up until processing completes and the result plays.
     */
    private val listener = object : FreeExperienceAdapter.OnFreeEffectListener {
        override fun onChildClick(item: VoiceEffectItem, position: Int) {
            if (!mWaveLineRecoder.isRecording) {
                adapter.setSelectItemPosition(position)
                ToastUtil.showLoadingToast(ResourceHelper.getString(R.string.voice_effects_toast_compositing))
                presenter.processAudio(item.effectsTempo, item.effectsPitch, recodeFileName, item,
                        object : AudioProcesser.OnProcessCompletedListener {
                            override fun onComleted(outputFilePath: String) {
                                ToastUtil.closeLoadingToast()
                                player.play(outputFilePath)
                            }
                        })
            } else {
                ToastUtil.show(StringUtils.getString(R.string.toast_free_experience_recording))
            }
        }
    }

    private fun onStartRecodeButtonClick() {
        // Without record permission, the presenter is asked to request it and nothing else
        // changes, so the user taps again after granting it.
        if (!PermissionUtil.isGrantedRecord(RxPermissions(this))) {
            presenter.requestPermission(Message.obtain(this))
            return
        }
        // Stopping playback first keeps an effect preview from overlapping a new recording.
        player.stop()
        if (!mWaveLineRecoder.isRecording) {
            mWaveLineRecoder.initRecorder()
            // Position -1 matches no item, so no effect stays highlighted for the new recording.
            adapter.setSelectItemPosition(-1)
            tvStatus.setText(R.string.free_experience_click_finish)
            tvStatus.setTextColor(resources.getColor(R.color.colorFreeWord))
            Glide.with(this).load(R.drawable.free_recording).placeholder(R.drawable.free_recording).override(SizeUtils.dp2px(80f)).into(ivRecord)
            // The recorder allows 60000 ms, while the Handler counter stops it earlier, at
            // CHECK_TIME seconds.
            mWaveLineRecoder.maxRecordTime = 60000
            mWaveLineRecoder.onStartRecord()
        } else {
            tvStatus.setText(R.string.float_click_record)
            tvStatus.setTextColor(resources.getColor(R.color.colorWhite))
            ivRecord.setImageResource(R.drawable.ic_free_experience_normal)
            mWaveLineRecoder.stopRecord()
        }
    }

    private fun initWaveLineRecoder() {
        mWaveLineRecoder = WaveLineRecoder(this)
        // This listener is the only link between the recorder and the counter: a start begins
        // counting and a stop clears it.
        mWaveLineRecoder.setOnRecordStateChangeListener(object : WaveLineRecoder.OnRecordStateChangeListener {
            override fun onStartRecord() {
                startRecodeCount()
            }

            override fun onStopRecord(recordFile: File) {
                stopRecodeCount()
            }

            override fun onConvertToWavSucceed(filePath: String) {
                recodeFileName = mWaveLineRecoder.recordFileName
                player.play(filePath)
            }
        })
    }

    /**
     * The runnable runs at once and then every second. The first run sets timerNumber to 1, so it
     * reaches 30 on the run about 29 seconds after the start and calls forceStopRecord instead of
     * posting itself again.
     */
    private fun startRecodeCount() {
        timerNumber = 0
        if (mTimeTextRunnable == null) {
            ToastUtil.show(R.string.voice_effects_toast_limit_30)
            mTimeTextRunnable = object : Runnable {
                override fun run() {
                    if (++timerNumber >= CHECK_TIME) {
                        forceStopRecord()
                    } else {
                        mHandler.postDelayed(this, 1000)
                    }
                }
            }
            mHandler.postDelayed(mTimeTextRunnable, 0)
        }
    }

    private fun stopRecodeCount() {
        // Removing the callbacks and nulling the field lets the next startRecodeCount create a
        // fresh runnable.
        mHandler.removeCallbacks(mTimeTextRunnable)
        mTimeTextRunnable = null
    }

    /**
     * Puts the record image and label back into the idle state, matching the stop branch of
     * onStartRecodeButtonClick.
     */
    fun forceStopRecord() {
        timerNumber = 0
        mWaveLineRecoder.stopRecord()
        tvStatus.setText(R.string.float_click_record)
        tvStatus.setTextColor(resources.getColor(R.color.colorWhite))
        ivRecord.setImageResource(R.drawable.ic_free_experience_normal)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        player?.stop()
        dismiss()
    }

    /**
     * Stops recording and frees the player before the processed and recorded files are deleted
     * through AudioFileManager.
     */
    override fun onDestroy() {
        super.onDestroy()
        mWaveLineRecoder?.stopRecord()
        player?.release()
        AudioFileManager.clearProcessFile()
        AudioFileManager.clearRecodeFile()
    }

    /**
     * What code 1 carries the permission message.
     */
    override fun handleMessage(message: Message) {
        when (message.what) {
            1 -> showMessage(ResourceHelper.getString(R.string.voice_effects_toast_permission))
            else -> {
            }
        }
    }

    override fun showMessage(s: String) {
    }

    companion object {
        /**
         * SPAN_COUNT is the grid's column count, and CHECK_TIME is the recording limit in
         * one-second counter ticks.
         */
        private const val SPAN_COUNT = 2
        private const val CHECK_TIME = 30
    }
}
