/*
 * Holds one CPLC string behind a getter and setter, kept by @Keep for reflective mapping.
 */
package com.meizu.cardwallet.buscard.model;

import androidx.annotation.Keep;

@Keep
public class CplcInfo {
    private String cplc;

    public CplcInfo() {

    }

    public String getCplc() {
        return cplc;
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }

    @Override
    public String toString() {
        return "CplcInfo{" +
                "cplc='" + cplc + '\'' +
                '}';
    }
}
