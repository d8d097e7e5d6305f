/*
 * Reads a payment result map into a status, a result and a memo, and classifies the status as
 * success or canceled.
 */
package com.meizu.mznfcpay.buscard.model;

import java.util.Map;

public class PayResult2 {
    public String resultStatus;
    String result;
    /**
     * A null map leaves resultStatus at "-1", which neither isSuccess nor isCanceled accepts; a
     * map missing the key leaves it null.
     */
    public PayResult2(Map<String, String> rawResult) {
        this.resultStatus = "-1";
        if (rawResult == null) {
            return;
        }

        this.resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    String memo;
    public boolean isSuccess() {
        return "9000".equals(resultStatus) || "8000".equals(resultStatus);
    }

    public boolean isCanceled() {
        return "6001".equals(resultStatus);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("resultStatus={").append(resultStatus).append("};");
        sb.append("memo={").append(memo).append("};");
        sb.append("result={").append(result).append("}");
        return sb.toString();
    }
}
