/*
 * Effect item for professional tracks that keeps a professional id in the base class and an extra
 * isAdd flag, held apart from the base isAdded field.
 */
package com.mivivel.business.effects;

import com.mivivel.helper.ResourceHelper;

public class ProfessionVoiceEffectItem extends BaseVoiceEffectItem {

    public ProfessionVoiceEffectItem(String title, int effectsIconImageId, String audioFile, boolean isNeedUnLocked, boolean isMale, int serial) {
        super(title, effectsIconImageId, audioFile, isNeedUnLocked, isMale, serial);
    }

    /**
     * Resolves the title from a string resource before passing it to the base constructor.
     */
    public ProfessionVoiceEffectItem(int titleStringId, int effectsIconImageId, String audioFile, boolean isNeedUnLocked, boolean isMale, int serial) {
        super(ResourceHelper.getString(titleStringId), effectsIconImageId, audioFile, isNeedUnLocked, isMale, serial);
    }

    public ProfessionVoiceEffectItem(String title, int effectsIconImageId, String audioFile, boolean isNeedUnLocked, boolean isMale, int serial, int tempo, int pitch, boolean isAdd) {
        super(title, effectsIconImageId, audioFile, isNeedUnLocked, isMale, serial, tempo, pitch);
        this.isAdd = isAdd;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    /**
     * Copies through the nine-argument constructor. The lock flag comes from isNeedVipUnlocked(),
     * so the copy stores the ad-adjusted value: an item locked in the original but copied while
     * ads are off is stored as unlocked.
     */
    @Override
    public ProfessionVoiceEffectItem clone() throws CloneNotSupportedException {
        ProfessionVoiceEffectItem voiceEffectItem = new ProfessionVoiceEffectItem(this.getTitle(), this.getEffectsIconId(), this.getDefaultEffectsFile(), this.isNeedVipUnlocked(), this.isMale(), this.getProfessionalId(), this.getEffectsTempo(), this.getEffectsPitch(), this.isAdd());
        voiceEffectItem.setRecodeName(this.getRecodeName());
        return voiceEffectItem;
    }

    private boolean isAdd = false;
}
