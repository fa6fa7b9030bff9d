/*
 * Advanced editing panel for one voice effect. It inflates its layout into itself and wires three
 * seek bars, for tempo, pitch and volume, plus a save button. setItem shows the item's icon and
 * title and moves the tempo and pitch bars to its values; volume is not taken from the item. When
 * a drag ends, the bar's value goes to OnVoiceEffectsProgessListener, which also receives save
 * clicks, so a listener must be set before the user interacts.
 */
package com.mivivel.business.effects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ResourceUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.widget.seekbar.ShowValueSeekBar;

/**
 * 音效高级编辑面板
 */
public class VoiceEffectsAdvancedView extends LinearLayout implements ShowValueSeekBar.OnProgressListener, View.OnClickListener {

    private ShowValueSeekBar tempoSeekBar;

    private ShowValueSeekBar pitchSeekBar;

    private ShowValueSeekBar volumeSeekBar;

    private ImageView iconImageView;

    private TextView tvVoiceEffectSave;

    private TextView titleTextView;

    private OnVoiceEffectsProgessListener listener;

    private VoiceEffectItem item;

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

    /**
     * Every constructor calls this. The layout is inflated with this view as parent, so child
     * views can be found either through the returned view or directly on this.
     */
    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_effects_advanced, this);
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

        iconImageView = findViewById(R.id.iv_selected_effects_icon);
        titleTextView = findViewById(R.id.tv_selected_effect_name);
    }

    public VoiceEffectItem getItem() {
        return item;
    }

    /**
     * A null item throws at the icon lookup. The bars are moved with false as the second argument
     * of setSeekBarValue, while the public setters below pass true.
     */
    public void setItem(VoiceEffectItem item) {
        this.item = item;
        iconImageView.setImageDrawable(ResourceUtils.getDrawable(this.item.getEffectsIconId()));
        titleTextView.setText(this.item.getTitle());

        tempoSeekBar.setSeekBarValue(item.getEffectsTempo(), false);
        pitchSeekBar.setSeekBarValue(item.getEffectsPitch(), false);

    }

    /**
     * Asks each bar to recompute its layout, then invalidates this panel so it redraws.
     */
    public void refreshSeekLayout() {
        tempoSeekBar.refreshLayout();
        pitchSeekBar.refreshLayout();
        volumeSeekBar.refreshLayout();

        invalidate();
    }

    public void setVoiceEffectsProgessListener(OnVoiceEffectsProgessListener listener) {
        this.listener = listener;
    }

    /**
     * Progress during a drag is ignored; only onStopTrackingTouch forwards values.
     */
    @Override
    public void onProgressChanged(ShowValueSeekBar showValueSeekBar) { }

    public void setTempoSeekBar(int progress) {
        tempoSeekBar.setSeekBarValue(progress, true);
    }

    public void setPitchSeekBar(int progress) {
        pitchSeekBar.setSeekBarValue(progress, true);
    }

    public void setVolumeSeekBar(int progress) {
        volumeSeekBar.setSeekBarValue(progress, true);
    }

    public int getTempoValue() {
        return tempoSeekBar.getSeekBarValue();
    }

    public int getPitchVale() {
        return pitchSeekBar.getSeekBarValue();
    }

    public int getVolumeValue() {
        return volumeSeekBar.getSeekBarValue();
    }

    /**
     * Dispatches on the bar's view id, so each bar must keep the id from the layout. A null
     * listener throws here, for example when tempo is dragged before
     * setVoiceEffectsProgessListener has been called.
     */
    @Override
    public void onStopTrackingTouch(ShowValueSeekBar seekBar) {

        switch (seekBar.getId()) {
            case R.id.sb_voice_effects_advanced_tempo:
                listener.onTempoChange(seekBar.getSeekBarValue());
                break;
            case R.id.sb_voice_effects_advanced_pitch:
                listener.onPitchChange(seekBar.getSeekBarValue());
                break;
            case R.id.sb_voice_effects_advanced_volume:
                listener.onVolumeChange(seekBar.getSeekBarValue());
                break;
            default:
                break;
        }
    }

    /**
     * false uses INVISIBLE rather than GONE, so the volume bar keeps its space and the panel
     * layout does not shift.
     */
    public void setVolumeSeekBarVisibility(boolean isVisibility){
        if(isVisibility)
            volumeSeekBar.setVisibility(VISIBLE);
        else
            volumeSeekBar.setVisibility(INVISIBLE);
    }

    /**
     * Only the save view is handled, and Tracker.onClick records the click before dispatch.
     */
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.tv_voice_effects_save:
                listener.onSaveButtonClick(view);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the final value of each bar after a drag ends, and the save click.
     */
    public interface OnVoiceEffectsProgessListener {
        void onTempoChange(int progress);

        void onPitchChange(int progress);

        void onVolumeChange(int progress);

        void onSaveButtonClick(View view);
    }
}
