/*
 * Serializable record for one selectable voice, holding its name, audio path, image references, a
 * resource int, checked and playing flags, and pitch, rate and tempo values. Four filled
 * constructors of growing length set overlapping subsets of these fields. Every field is also
 * public, so the getters and setters are only one of two ways to read or change them.
 */
package com.mivivel.business.realtime.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class VoiceDate implements Serializable {
    public String voice_name;
    public String voice_path;
    public String img_path;
    public int res;
    public boolean voice_checked;
    /**
     * No constructor sets this, so it starts false until setIs_play or a direct field write
     * changes it.
     */
    public boolean is_play;
    /**
     * These three values stay 0.0 when the no-argument or five-argument constructor is used.
     */
    public double pitchSemi;
    public double rateChange;
    public double tempoChange;
    public int id;
    public Drawable icon;
    public String imgUrl;

    /**
     * Leaves every field at its Java default: null, 0, 0.0 or false.
     */
    public VoiceDate() {
        super();
    }

    /**
     * Sets name, path, checked flag, id and icon; res, imgUrl and the three doubles keep their
     * defaults.
     */
    public VoiceDate(String voice_name, String voice_path, boolean voice_checked, int id, Drawable icon) {
        this.voice_name = voice_name;
        this.voice_path = voice_path;
        this.img_path = img_path;
        this.voice_checked = voice_checked;
        this.id = id;
        this.icon = icon;
    }

    /**
     * Adds the pitch, rate and tempo values to the shorter form; res stays 0 and imgUrl stays
     * null.
     */
    public VoiceDate(String voice_name, String voice_path, boolean voice_checked, double pitchSemi, double rateChange, double tempoChange, int id, Drawable icon) {
        this.voice_name = voice_name;
        this.voice_path = voice_path;
        this.voice_checked = voice_checked;
        this.pitchSemi = pitchSemi;
        this.rateChange = rateChange;
        this.tempoChange = tempoChange;
        this.id = id;
        this.icon = icon;
    }

    /**
     * Same as the eight-argument form, plus res.
     */
    public VoiceDate(String voice_name, String voice_path, boolean voice_checked, double pitchSemi, double rateChange, double tempoChange, int id, Drawable icon, int res) {
        this.voice_name = voice_name;
        this.voice_path = voice_path;
        this.voice_checked = voice_checked;
        this.pitchSemi = pitchSemi;
        this.rateChange = rateChange;
        this.tempoChange = tempoChange;
        this.id = id;
        this.icon = icon;
        this.res = res;
    }

    /**
     * Fullest form, which also sets imgUrl.
     */
    public VoiceDate(String voice_name, String voice_path, boolean voice_checked, double pitchSemi, double rateChange, double tempoChange, int id, Drawable icon, int res, String imgUrl) {
        this.voice_name = voice_name;
        this.voice_path = voice_path;
        this.voice_checked = voice_checked;
        this.pitchSemi = pitchSemi;
        this.rateChange = rateChange;
        this.tempoChange = tempoChange;
        this.id = id;
        this.icon = icon;
        this.res = res;
        this.imgUrl = imgUrl;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    /**
     * Named in bean style after the field is_play.
     */
    public boolean isIs_play() {
        return is_play;
    }

    public void setIs_play(boolean is_play) {
        this.is_play = is_play;
    }

    public String getVoice_name() {
        return voice_name;
    }

    public void setVoice_name(String voice_name) {
        this.voice_name = voice_name;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    /**
     * The constructors leave img_path null, so it holds a value only after setImg_path or a direct
     * field write.
     */
    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public boolean isVoice_checked() {
        return voice_checked;
    }

    public void setVoice_checked(boolean voice_checked) {
        this.voice_checked = voice_checked;
    }

    public double getPitchSemi() {
        return pitchSemi;
    }

    public void setPitchSemi(double pitchSemi) {
        this.pitchSemi = pitchSemi;
    }

    public double getRateChange() {
        return rateChange;
    }

    public void setRateChange(double rateChange) {
        this.rateChange = rateChange;
    }

    public double getTempoChange() {
        return tempoChange;
    }

    public void setTempoChange(double tempoChange) {
        this.tempoChange = tempoChange;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Null unless set by the ten-argument constructor, setImgUrl or a direct field write.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
