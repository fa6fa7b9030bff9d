/*
 * Copies resultStatus and result out of the Alipay SDK's answer map. With a null map both stay
 * null, and a missing key leaves that field null.
 */
package com.mivivel.business.payment;

import java.util.Map;

/**
 * What the Alipay SDK answers: resultStatus ("9000" is paid) and result.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
