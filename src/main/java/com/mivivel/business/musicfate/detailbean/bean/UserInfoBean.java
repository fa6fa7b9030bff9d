/*
 * Plain public-field holder for one user's profile; EditPersonalInfoActivity treats sex 1 as man
 * and any other value as woman.
 */
package com.mivivel.business.musicfate.detailbean.bean;

/**
 * A music-fate user's profile, as /yinyu/userinfo gives it.
 */
public class UserInfoBean {
    public int userId;
    public String userName;
    public String userHeader;
    public int age;
    public String birthday;
    public String constellation;
    public int sex;
    public int updateStatus;
    public int loveVoice;
    public int receiveGifts;
    public int selfVoice;
    public int sendGifts;
}
