package com.mivivel.business.mine.purchasevip;

import f.app.base.BaseModel;
import f.b.a.n.b;

public class SignInfoItem extends BaseModel {

    @b(name = "externalAgreementNo")
    public String externalAgreementNo;

    @b(name = "periodType")
    public String periodType;

    @b(name = "amount")
    public double amount;

    @b(name = "period")
    public int period;

    /**
     * Boxed so a payload can carry null, but it starts false so getExist() returns false when the
     * key is absent.
     */
    @b(name = "isExist")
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
