/*
 * Holds one application record as parsed from JSON, with the fastjson JSONField names mapping the
 * response keys onto these public fields.
 */
package com.mivivel.business.dub.customized.wantaccept.personalresult;

import androidx.annotation.IntDef;

import com.alibaba.fastjson.annotation.JSONField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 说明：个人申请定制结果的Item
 */
public class PersonalResultItem {

    /**
     * Source-retained IntDef: only lint checks it, and the status field below is not annotated
     * with it, so any int from the response is stored as is.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            STATUS_VERIFY,
            STATUS_ACCEPT,
            STATUS_REJECT,
            STATUS_CHANGE_SM
    })
    public @interface ResultStatus{}
    public static final int STATUS_VERIFY = 0;    //正在审核
    public static final int STATUS_ACCEPT = 1;    //已经同意
    /**
     * Rejected; the adapter shows the expiry time for this status.
     */
    public static final int STATUS_REJECT = 2;
    public static final int STATUS_CHANGE_SM = 3;    //已经转换为定制

    @JSONField(name = "id")
    public int id;
    @JSONField(name = "ImgUrl")
    public String imgUrl;
    @JSONField(name = "Title")
    public String vpName;
    @JSONField(name = "Content")
    public String content;
    @JSONField(name = "CategoryId")
    public int categoryId;
    @JSONField(name = "PackageCount")
    public int packageCount;
    @JSONField(name = "Status")
    public int status;
    @JSONField(name = "Tip")
    public String tip;
    /**
     * The adapter checks this before status, so true overrides every status value.
     */
    @JSONField(name = "Expired")
    public boolean isExpired;
    @JSONField(name = "ExpiredTime")
    public String expiredTime;
}
