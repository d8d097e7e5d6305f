/*
 * Two bare TncStatus constants, with no fields or methods.
 */
package com.meizu.mznfcpay.common.constant;

public enum MzServerConstants$TncStatus {
    ACCEPTED,
    SKIPPED
}
