/*
 * Compound layout that inflates three ShowValueSeekBars, for tempo, pitch and volume, and a save
 * button, and forwards user input to one OnVoiceEffectsProgessListener. A bar's value is reported
 * only when a drag ends and is routed by the bar's view id; changes during the drag are not passed
 * on. A click on the save text calls onSaveButtonClick. Callers push stored values in with the
 * setters and read current values with the getters. A listener must be set before the user touches
 * any control, because the callbacks call it without a check.
 */
package com.mivivel.voice.business.effects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.widget.seekbar.ShowValueSeekBar;

/**
 * 变声高级参数调节视图
 */
public class VoiceEffectsAdvancedView extends LinearLayout implements ShowValueSeekBar.OnProgressListener, View.OnClickListener {

    private ShowValueSeekBar tempoSeekBar;
    private ShowValueSeekBar pitchSeekBar;
    private ShowValueSeekBar volumeSeekBar;
    private TextView tvVoiceEffectSave;

    private OnVoiceEffectsProgessListener listener;

    /**
     * Every constructor ends in initView, so the view is complete whether it is created in code or
     * inflated from XML.
     */
    public VoiceEffectsAdvancedView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceEffectsAdvancedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceEffectsAdvancedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VoiceEffectsAdvancedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        // Inflating with this as the root attaches the layout's children directly under this
        // LinearLayout, so both findViewById and view.findViewById reach them.
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_effects_advanced,this);

        tvVoiceEffectSave = findViewById(R.id.tv_voice_effects_save);
        tvVoiceEffectSave.setOnClickListener(this);

        tempoSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_tempo);
        tempoSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_tempo);
        tempoSeekBar.setProgressListener(this);

        pitchSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_pitch);
        pitchSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_pitch);
        pitchSeekBar.setProgressListener(this);

        volumeSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_volume);
        volumeSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_volume);
        volumeSeekBar.setProgressListener(this);
    }

    /**
     * Asks each bar to recompute its layout and then redraws this view.
     */
    public void refreshSeekLayout() {
        tempoSeekBar.refreshLayout();
        pitchSeekBar.refreshLayout();
        volumeSeekBar.refreshLayout();
        invalidate();
    }

    public void setVoiceEffectsProgessListener(OnVoiceEffectsProgessListener listener){
        this.listener = listener;
    }

    /**
     * Values during a drag are not forwarded; the listener hears only the final value, from
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(ShowValueSeekBar seekBar) {

    }

    public void setTempoSeekBar(int progress){
        tempoSeekBar.setSeekBarValue(progress,true);
    }

    public void setPitchSeekBar(int progress){
        pitchSeekBar.setSeekBarValue(progress,true);
    }

    public void setVolumeSeekBar(int progress){
        volumeSeekBar.setSeekBarValue(progress,true);
    }

    public int getTempoValue(){
        return tempoSeekBar.getSeekBarValue();
    }
    public int getPitchVale(){
        return pitchSeekBar.getSeekBarValue();
    }
    public int getVolumeValue(){
        return volumeSeekBar.getSeekBarValue();
    }
    @Override
    public void onStopTrackingTouch(ShowValueSeekBar seekBar) {
        // The bar's id chooses the callback, for example the pitch bar calls onPitchChange with
        // its current value; a bar with any other id is ignored.
        int id = seekBar.getId();
        switch (id){
            case R.id.sb_voice_effects_advanced_tempo:
                listener.onTempoChange(seekBar.getSeekBarValue());
                break;
            case R.id.sb_voice_effects_advanced_pitch:
                listener.onPitchChange(seekBar.getSeekBarValue());
                break;
            case R.id.sb_voice_effects_advanced_volume:
                listener.onVolumeChange(seekBar.getSeekBarValue());
                break;
        }
    }

    //音量seekbar 是否可见
    public void setVolumeSeekBarVisibility(boolean enable){
        if (enable){
            volumeSeekBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the volume bar but keeps its space in the layout, unlike GONE.
            volumeSeekBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_voice_effects_save){

            listener.onSaveButtonClick(v);

        }

    }

    /**
     * The tempo, pitch and volume callbacks receive a bar's value when a drag ends;
     * onSaveButtonClick receives the clicked save view.
     */
    public interface OnVoiceEffectsProgessListener{
        void onTempoChange(int progress);
        void onPitchChange(int progress);
        void onVolumeChange(int progress);
        void onSaveButtonClick(View view);
    }
}
