/*
 * Holds one voice-effect entry: its title, icon, pitch, tempo and volume values, its background or
 * professional audio files, and UI flags for selection, ads and VIP locking. Entries come either
 * from a JSON object or from one of several constructors. The JSON keys are short and are read
 * with opt methods, so a missing key gives an empty string, 0 or false. The constructors each set
 * only some fields and leave the rest at Java defaults. isAdvancedItem tells the two origins apart
 * by whether an icon name was stored.
 */
package com.mivivel.voice.business.effects;

import com.mivivel.voice.helper.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 变声效果的 Item
 */
public class VoiceEffectItem {

    /**
     * Set only through setSerial, so it stays 0 unless a caller assigns it.
     */
    private int serial ;
    private String title;
    private String umengNum;
    /**
     * Image resource id: resolved from effectsIconName when built from JSON and passed in directly
     * by the other constructors, except the title-pitch-tempo one, which leaves it 0.
     */
    private int effectsIconId;
    /**
     * Set only by the JSON constructor. There optString gives an empty string rather than null for
     * a missing "icon", and isAdvancedItem relies on that.
     */
    private String effectsIconName;
    private boolean isSelected = false;

    /**
     * Pitch and tempo come from "pv" and "tv", where a missing key yields 0; the selection
     * constructors use 50 for both.
     */
    private int effectsPitch;
    private int effectsTempo;
    private int effectsVolume;
    /**
     * Filled only through setEffectsAudioFile; no constructor sets it.
     */
    private String effectsAudioFile;

    //专业版默认音效文件
    private String defaultEffectsFile;

    /**
     * Kept as text and set only through its setter.
     */
    private String wordToVoicePosition;

    private boolean isFloatSelected = false;

    //是否需要广告
    private boolean isNeedShowAd;

    //是否专业版
    private boolean isProfessional = false;

    /**
     * True when the JSON carries "nd" as true.
     */
    private boolean isSame = false;

    //背景音效
    private String backgroundEffectsAudioFile;
    private boolean isBackground = false;

    private boolean isNeedShowSynAd = false;

    private boolean isMale = false;


    /**
     * Set by the four-argument selection constructor or the setter; the adapter clears it when ads
     * are not needed.
     */
    private boolean isNeedVipUnlocked = false;

    private boolean isAdded = false;


    public VoiceEffectItem(JSONObject jsonObject)throws JSONException{
        // A null object is rejected with a JSONException that has an empty message, so callers can
        // treat it like any malformed entry.
        if (jsonObject == null){
            throw new JSONException("");
        }
        effectsIconName = jsonObject.optString("icon");
        // The icon name is mapped to an image resource id, and the name itself is kept for
        // isAdvancedItem.
        effectsIconId = ResourceHelper.getImageResId(effectsIconName);

        title = jsonObject.optString("title");
        effectsPitch = jsonObject.optInt("pv");
        effectsTempo = jsonObject.optInt("tv");
        isBackground = jsonObject.optBoolean("ib");
        umengNum = jsonObject.optString("umeng");
        if(isBackground){
            // "fn" is read only when "ib" is true, so non-background items keep a null
            // backgroundEffectsAudioFile.
            backgroundEffectsAudioFile = jsonObject.optString("fn");
        }
        // 处理专业版资源字段
        if(jsonObject.optBoolean("pm")){
            // "pm" true marks the item professional and reads its default file from "dm";
            // otherwise isProfessional stays false and defaultEffectsFile stays null.
            isProfessional = true;
            defaultEffectsFile = jsonObject.optString("dm");
        }

        if (jsonObject.optBoolean("nd")){
            // A missing or false "nd" leaves isSame false.
            isSame = true;
        }

        // 男声音效
        if (jsonObject.optBoolean("im")){
            // A missing or false "im" leaves isMale false.
            isMale = true;
        }
    }

    /**
     * Built-in entry with explicit pitch and tempo. effectsIconName stays null, so isAdvancedItem
     * returns true.
     */
    public VoiceEffectItem(String title,int effectsIconId,int pitch,int tempo,boolean isMale){
        this.title = title;
        this.effectsIconId =effectsIconId;
        this.effectsPitch = pitch;
        this.effectsTempo = tempo;
        this.isMale = isMale;
    }

    /**
     * Like the pitch and tempo constructor, but also stores a volume and the isAdded flag instead
     * of isMale.
     */
    public VoiceEffectItem(String title, int effectsIconId, int pitch,int tempo,int volume,boolean isAdded){
        this.title = title;
        this.effectsIconId =effectsIconId;
        this.effectsPitch = pitch;
        this.effectsTempo = tempo;
        this.effectsVolume = volume;
        this.isAdded = isAdded;
    }

    /**
     * Background-sound entry; pitch and tempo stay 0 because only the file and flag are set.
     */
    public VoiceEffectItem(String title,int effectsIconId,String backgroundEffectsAudioFile,boolean isBackground){
        this.title = title;
        this.effectsIconId = effectsIconId;
        this.backgroundEffectsAudioFile = backgroundEffectsAudioFile;
        this.isBackground = isBackground;
    }

    /**
     * Selection entries fix pitch and tempo at 50, for example title "A" gives pitch 50 and tempo
     * 50 whatever the icon.
     */
    public VoiceEffectItem(String title, int effectsIconId,boolean isSelected){
        this.title = title;
        this.effectsIconId =effectsIconId;
        this.effectsPitch = 50;
        this.effectsTempo = 50;
        this.isSelected = isSelected;
    }

    /**
     * Same as the three-argument selection constructor, plus the VIP-lock flag.
     */
    public VoiceEffectItem(String title,int effectsIconId,boolean isSelected,boolean isNeedVipUnlocked){
        this.title = title;
        this.effectsIconId =effectsIconId;
        this.effectsPitch = 50;
        this.effectsTempo = 50;
        this.isSelected = isSelected;
        this.isNeedVipUnlocked = isNeedVipUnlocked;
    }

    /**
     * Only the title, pitch and tempo are set; the icon id stays 0.
     */
    public VoiceEffectItem(String title,int effectspitch,int effectstempo){
        this.title = title;
        this.effectsPitch = effectspitch;
        this.effectsTempo = effectstempo;
    }


    public int getEffectsVolume() {
        return effectsVolume;
    }

    public void setEffectsVolume(int effectsVolume) {
        this.effectsVolume = effectsVolume;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean male) {
        isMale = male;
    }

    public boolean isNeedVipUnlocked() {
        return isNeedVipUnlocked;
    }

    public void setNeedVipUnlocked(boolean needVipUnlocked) {
        isNeedVipUnlocked = needVipUnlocked;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public boolean isFloatSelected() {
        return isFloatSelected;
    }

    public void setFloatSelected(boolean floatSelected) {
        isFloatSelected = floatSelected;
    }

    public boolean isSame() {
        return isSame;
    }

    public void setSame(boolean same) {
        isSame = same;
    }

    public boolean isProfessional() {
        return isProfessional;
    }

    public void setProfessional(boolean professional) {
        isProfessional = professional;
    }

    public boolean isNeedShowSynAd() {
        return isNeedShowSynAd;
    }

    public void setNeedShowSynAd(boolean needShowSynAd) {
        isNeedShowSynAd = needShowSynAd;
    }


    public void setTitle(String title){
        this.title = title;
    }
    public String getTitle(){
        return  this.title;
    }

    public int getEffectsIconId() {
        return effectsIconId;
    }

    public void setEffectsIconId(int effectsIconId) {
        this.effectsIconId = effectsIconId;
    }

    public void setSelected(boolean selected){
        this.isSelected = selected;
    }

    public boolean isSelected(){
        return isSelected;
    }

    public int getEffectsPitch() {
        return effectsPitch;
    }

    public void setEffectsPitch(int effectsPitch) {
        this.effectsPitch = effectsPitch;
    }

    public int getEffectsTempo() {
        return effectsTempo;
    }

    public void setEffectsTempo(int effectsTempo) {
        this.effectsTempo = effectsTempo;
    }

    public void setEffectsAudioFile(String effectsAudioFile){
        this.effectsAudioFile = effectsAudioFile;
    }
    public String getEffectsAudioFile(){
        return effectsAudioFile;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public String getBackgroundEffectsAudioFile() {
        return backgroundEffectsAudioFile;
    }


    public String getDefaultEffectsFile() {
        return defaultEffectsFile;
    }

    public void setDefaultEffectsFile(String defaultEffectsFile) {
        this.defaultEffectsFile = defaultEffectsFile;
    }

    public String getUmengNum() {
        return umengNum;
    }

    public void setUmengNum(String umengNum) {
        this.umengNum = umengNum;
    }

    public String getWordToVoicePosition() {
        return wordToVoicePosition;
    }

    public void setWordToVoicePosition(String wordToVoicePosition) {
        this.wordToVoicePosition = wordToVoicePosition;
    }

    /**
     * JSON-built items always store a non-null name, even "" when "icon" is missing, so this is
     * true exactly for items made by the other constructors.
     */
    public boolean isAdvancedItem(){
        // 只有不是由 JSON 创建的条目没有 icon 名称
        return effectsIconName == null;
    }

    public void setNeedShowAd(boolean needShowAd) {
        isNeedShowAd = needShowAd;
    }

    public boolean isNeedShowAd() {
        return isNeedShowAd;
    }

}
