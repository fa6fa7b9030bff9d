/*
 * Fastjson-mapped data holder for one signing agreement record: each public field is bound by
 * @JSONField to the JSON key of the same name, and the getters and setters only read and write
 * those fields.
 */
package com.mivivel.business.mine.purchasevip;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseJson;

public class SignInfoItem extends BaseJson {

    @JSONField(name = "externalAgreementNo")
    public String externalAgreementNo;

    @JSONField(name = "periodType")
    public String periodType;

    @JSONField(name = "amount")
    public double amount;

    @JSONField(name = "period")
    public int period;

    /**
     * Boxed Boolean, so setExist can store null; it stays false when the parsed JSON has no
     * isExist key.
     */
    @JSONField(name = "isExist")
    public Boolean isExist = false;

    /**
     * Strings start empty rather than null.
     */
    public SignInfoItem(){
        externalAgreementNo = "";
        periodType = "";
    }

    public double getAmount() {
        return amount;
    }

    public Boolean getExist() {
        return isExist;
    }

    public String getExternalAgreementNo() {
        return externalAgreementNo;
    }

    public int getPeriod() {
        return period;
    }

    public String getPeriodType() {
        return periodType;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setExist(Boolean exist) {
        isExist = exist;
    }

    public void setExternalAgreementNo(String externalAgreementNo) {
        this.externalAgreementNo = externalAgreementNo;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }
}
