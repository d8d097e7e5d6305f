/*
 * Three status constants for a read: SUCCESS, EOF and ERROR.
 */
package com.meizu.mznfcpay.hanlp.model.crf.crfpp;

public enum TaggerImpl$ReadStatus {
    SUCCESS,
    EOF,
    ERROR
}
