package com.mivivel.business.musicfate.detailbean.bean;

/**
 * A voice of the music-fate feed (/yinyu/voices); userInfoBean is its uploader's profile, looked
 * up apart.
 */
public class MusicFateBean {
    public int id;
    public int userId;
    public String audios;
    public String coverImg;
    public int playTime;
    public int loveNum;
    public boolean isAppreciate;
    public String dataKey;
    public String content;
    /**
     * This is not part of the feed's answer. It stays null until it is filled in from
     * /yinyu/userinfo.
     */
    public UserInfoBean userInfoBean;
}
