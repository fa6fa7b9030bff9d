/*
 * Holds the data for one voice effect entry: display title, drawable icon, default and processed
 * audio paths, tempo, pitch, volume, and UI flags such as the selected and added states. The
 * overloaded constructors fill different subsets of these fields. Anything not passed keeps its
 * Java default, so tempo, pitch and the professional id start at 0. Subclasses reach these fields
 * through the getters and setters. The VIP lock that callers see also depends on the ad manager
 * state.
 */
package com.mivivel.business.effects;

import androidx.annotation.DrawableRes;

import com.mivivel.business.ad.AdManager;

public class BaseVoiceEffectItem {

    public BaseVoiceEffectItem() {

    }

    public BaseVoiceEffectItem(String title, int effectsIconImageId, String audioFile, boolean isNeedUnLocked, boolean isMale, int tempo, int pitch) {
        this.title = title;
        this.iconId = effectsIconImageId;
        this.defaultEffectsFile = audioFile;
        this.isNeedVipUnlocked = isNeedUnLocked;
        this.isMale = isMale;
        this.tempo = tempo;
        this.pitch = pitch;
    }

    public BaseVoiceEffectItem(String title, int effectsIconImageId, String audioFile, boolean isNeedUnLocked, boolean isMale) {
        this.title = title;
        this.iconId = effectsIconImageId;
        this.defaultEffectsFile = audioFile;
        this.isNeedVipUnlocked = isNeedUnLocked;
        this.isMale = isMale;
    }

    /**
     * The argument named serial is stored as the professional id, not in the serial field. In this
     * overload tempo and pitch remain 0.
     */
    public BaseVoiceEffectItem(String title, int effectsIconImageId, String audioFile, boolean isNeedUnLocked, boolean isMale, int serial) {
        this.title = title;
        this.iconId = effectsIconImageId;
        this.defaultEffectsFile = audioFile;
        this.isNeedVipUnlocked = isNeedUnLocked;
        this.isMale = isMale;
        this.professionalId = serial;
    }

    public BaseVoiceEffectItem(String title, int effectsIconImageId, String audioFile, boolean isNeedUnLocked, boolean isMale, int serial, int tempo, int pitch) {
        this.title = title;
        this.iconId = effectsIconImageId;
        this.defaultEffectsFile = audioFile;
        this.isNeedVipUnlocked = isNeedUnLocked;
        this.isMale = isMale;
        this.professionalId = serial;
        this.tempo = tempo;
        this.pitch = pitch;
    }


    /**
     * Builds a new base item through the seven-argument constructor instead of Object.clone. Only
     * title, icon, default file, lock flag, gender, tempo, pitch and recorded name carry over.
     * Volume, professional id, effect audio path and the selection and added flags keep their
     * defaults. The lock flag is read from the field rather than from isNeedVipUnlocked(), so the
     * ad state is not applied to the copy.
     */
    @Override
    public BaseVoiceEffectItem clone() throws CloneNotSupportedException {
        BaseVoiceEffectItem effectItem = new BaseVoiceEffectItem(title, iconId, defaultEffectsFile, isNeedVipUnlocked, isMale, tempo, pitch);
        effectItem.setRecodeName(recodeName);
        return effectItem;
    }

    @DrawableRes
    private int iconId;

    private String iconName;

    private boolean isProfessional = false;

    /**
     * 录制完保存音轨的名称，已去除后缀
     */
    private String recodeName;

    /**
     * 是否被选中
     */
    private boolean isSelected = false;

    /**
     * 是否需要展示广告
     */
    private boolean isNeedShowAd = false;

    /**
     * 是否需要展示一键录音表格广告
     */
    private boolean isNeedShowSynAd = false;

    /**
     * 是否需要会员用户使用
     */
    private boolean isNeedVipUnlocked = false;

    /**
     * 悬浮选中状态
     */
    private boolean isFloatSelected = false;

    /**
     * 是否男声
     */
    private boolean isMale = false;

    /**
     * 是否添加过该音轨
     */
    private boolean isAdded = false;

    /**
     * 名称
     */
    private String title;

    /**
     * 音频地址
     */
    private String defaultEffectsFile;

    /**
     * 效果音频
     */
    private String effectsAudioFile;

    /**
     * 专业音轨的id
     */
    private int professionalId;

    /**
     * 音轨播放的速度
     */
    private int tempo;

    /**
     * 音轨播放的音调
     */
    private int pitch;

    /**
     * 音乐轨迹的播放音量
     */
    private int volume;

    public int getProfessionalId() {
        return professionalId;
    }

    public void setProfessionalId(int professionalId) {
        this.professionalId = professionalId;
    }

    public boolean isProfessional() {
        return isProfessional;
    }

    public void setProfessional(boolean professional) {
        isProfessional = professional;
    }

    public String getEffectsAudioFile() {
        return effectsAudioFile;
    }

    public void setEffectsAudioFile(String effectsAudioFile) {
        this.effectsAudioFile = effectsAudioFile;
    }

    /**
     * VoiceEffectItem overrides this accessor pair and keeps its own copy, so for that subclass
     * the base field holds only the constructor value.
     */
    public int getEffectsTempo() {
        return tempo;
    }

    public void setEffectsTempo(int effectsTempo) {
        this.tempo = effectsTempo;
    }

    public int getEffectsPitch() {
        return pitch;
    }

    public void setEffectsPitch(int effectsPitch) {
        this.pitch = effectsPitch;
    }

    /**
     * No constructor writes volume, so it stays 0 until this setter is called.
     */
    public int getEffectsVolume() {
        return volume;
    }

    public void setEffectsVolume(int effectsVolume) {
        this.volume = effectsVolume;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Separate from professionalId; no constructor writes it, only setSerial does.
     */
    private int serial;

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    @DrawableRes
    public int getEffectsIconId() {
        return iconId;
    }

    public void setEffectsIconId(int effectsIconId) {
        this.iconId = effectsIconId;
    }

    /**
     * Reports locked only when the stored flag is set and AdManager says ads should be shown. For
     * example, a stored flag of true with ads off returns false, so this result can differ from
     * the stored field.
     */
    public boolean isNeedVipUnlocked() {
        return isNeedVipUnlocked && AdManager.getInstance().isNeedShowAD();
    }

    public void setNeedVipUnlocked(boolean needRewardVideoAd) {
        this.isNeedVipUnlocked = needRewardVideoAd;
    }

    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean male) {
        isMale = male;
    }


    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public boolean isFloatSelected() {
        return isFloatSelected;
    }

    public void setFloatSelected(boolean floatSelected) {
        isFloatSelected = floatSelected;
    }

    public String getDefaultEffectsFile() {
        return defaultEffectsFile;
    }

    public void setDefaultEffectsFile(String audioFile) {
        this.defaultEffectsFile = audioFile;
    }

    public String getRecodeName() {
        return recodeName;
    }

    public void setRecodeName(String recodeName) {
        this.recodeName = recodeName;
    }
}
