/*
 * Effect item for background audio, built from a literal title or a string resource id, and always
 * marked as not VIP-locked and not male.
 */
package com.mivivel.business.effects;

import com.mivivel.helper.ResourceHelper;

public class BackgroundItem extends BaseVoiceEffectItem {

    public BackgroundItem(String title, int effectsIconImageId, String audioFile) {
        super(title, effectsIconImageId, audioFile, false, false );
    }

    public BackgroundItem(int titleStringId, int effectsIconImageId, String audioFile) {
        super(ResourceHelper.getString(titleStringId), effectsIconImageId, audioFile, false, false );
    }
}
