/*
 * Two constants, TEST and LEARN, with no other members.
 */
package com.meizu.mznfcpay.hanlp.model.crf.crfpp;

public enum TaggerImpl$Mode {
    TEST,
    LEARN
}
