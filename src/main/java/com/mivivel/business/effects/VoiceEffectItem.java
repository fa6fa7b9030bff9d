/*
 * Voice effect item that keeps its own tempo, pitch and volume fields and overrides the base
 * accessors to use them. The base copies of tempo and pitch are written only at construction.
 */
package com.mivivel.business.effects;

import com.mivivel.helper.ResourceHelper;

public class VoiceEffectItem extends BaseVoiceEffectItem {

    public VoiceEffectItem() {
    }

    /**
     * Tempo and pitch are written both into the base fields through super and into this class's
     * fields. Later setter calls change only the fields of this class.
     */
    public VoiceEffectItem(String title, int effectsIconImageId, String audioFile, boolean isNeedUnLocked, boolean isMale, int tempo, int pitch) {
        super(title, effectsIconImageId, audioFile, isNeedUnLocked, isMale, tempo, pitch);
        effectsTempo = tempo;
        effectsPitch = pitch;
    }

    public VoiceEffectItem(int titleStringId, int effectsIconImageId, String audioFile, boolean isNeedUnLocked, boolean isMale, int tempo, int pitch) {
        super(ResourceHelper.getString(titleStringId), effectsIconImageId, audioFile, isNeedUnLocked, isMale, tempo, pitch);
        effectsTempo = tempo;
        effectsPitch = pitch;
    }

    @Override
    public int getEffectsVolume() {
        return effectsVolume;
    }

    @Override
    public void setEffectsVolume(int effectsVolume) {
        this.effectsVolume = effectsVolume;
    }

    @Override
    public int getEffectsPitch() {
        return effectsPitch;
    }

    @Override
    public void setEffectsPitch(int effectsPitch) {
        this.effectsPitch = effectsPitch;
    }

    @Override
    public int getEffectsTempo() {
        return effectsTempo;
    }

    @Override
    public void setEffectsTempo(int effectsTempo) {
        this.effectsTempo = effectsTempo;
    }

    /**
     * The copy receives this object's current tempo and pitch but not its volume, which starts at
     * 0. The lock flag passes through isNeedVipUnlocked(), so it reflects the ad state at the time
     * of copying.
     */
    @Override
    public VoiceEffectItem clone() throws CloneNotSupportedException {
        VoiceEffectItem voiceEffectItem = new VoiceEffectItem(this.getTitle(), this.getEffectsIconId(), this.getDefaultEffectsFile(),
                this.isNeedVipUnlocked(), this.isMale(), effectsTempo, effectsPitch );
        voiceEffectItem.setRecodeName(this.getRecodeName());
        return voiceEffectItem;
    }

    private int effectsVolume;

    private int effectsTempo;

    private int effectsPitch;
}
