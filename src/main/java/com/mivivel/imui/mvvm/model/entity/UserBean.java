/*
 * Plain serializable user profile: fastjson maps the JSON keys "Age", "Constellation", "Sex",
 * "UserHeader" and "UserName" onto the annotated public fields, while account has no annotation
 * and keeps its own name. The getters only read the fields back.
 */
package com.mivivel.imui.mvvm.model.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserBean implements Serializable {

    /**
     * 年龄
     */
    @JSONField(name = "Age")
    public int age;
    /**
     * 星座
     */
    @JSONField(name = "Constellation")
    public String constellation;

    /**
     * 性别
     */
    @JSONField(name = "Sex")
    public int sex = 0;
    /**
     * 用户头像
     */
    @JSONField(name = "UserHeader")
    public String avatarFilePath;
    /**
     * 用户昵称
     */
    @JSONField(name = "UserName")
    public String displayName;
    /**
     * 账号 ID
     */
    public String account;

    /**
     * Sets every field at once, and sex is taken as given here, so the 0 default applies only to
     * the no-argument constructor.
     */
    public UserBean(String account, String displayName, String avatarFilePath, int age,String constellation,int sex) {
        this.account = account;
        this.displayName = displayName;
        this.avatarFilePath = avatarFilePath;
        this.age = age;
        this.constellation = constellation;
        this.sex = sex;
    }

    /**
     * Leaves all fields at their defaults (age 0, sex 0, strings null), for fastjson or for
     * callers that fill fields directly.
     */
    public UserBean() {
    }

    public int getAge() {
        return age;
    }

    public String getConstellation() {
        return constellation;
    }

    public int getSex() {
        return sex;
    }

    public String getAvatarFilePath() {
        return avatarFilePath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccount() {
        return account;
    }
}
