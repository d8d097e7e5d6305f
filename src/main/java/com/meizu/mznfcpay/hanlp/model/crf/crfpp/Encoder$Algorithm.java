/*
 * Defines three algorithm constants and maps a text name onto one of them, matching names
 * case-insensitively.
 */
package com.meizu.mznfcpay.hanlp.model.crf.crfpp;

public enum Encoder$Algorithm {
    CRF_L2,
    CRF_L1,
    MIRA;

    public static Encoder$Algorithm fromString(String algorithm) {
        String lower = algorithm.toLowerCase();
        // "crf" and "crf-l2" both give CRF_L2; e.g. "CRF-L1" lowercases to "crf-l1" and gives
        // CRF_L1.
        if(!"crf".equals(lower) && !"crf-l2".equals(lower)) {
            if("crf-l1".equals(lower)) {
                return CRF_L1;
            } else if("mira".equals(lower)) {
                return MIRA;
            } else {
                throw new IllegalArgumentException("invalid algorithm: " + lower);
            }
        } else {
            return CRF_L2;
        }
    }
}
