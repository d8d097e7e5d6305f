/*
 * Wraps the CPLC value read from the chip as one string.
 */
package com.meizu.business.bean;

import androidx.annotation.Keep;

/**
 * cpu内部cplc值
 */
@Keep
public class Cplc {
    @Keep
    private String cplc;

    @Keep
    public String getCplc() {
        return cplc;
    }

    @Keep
    public void setCplc(String cplc) {
        this.cplc = cplc;
    }
}
