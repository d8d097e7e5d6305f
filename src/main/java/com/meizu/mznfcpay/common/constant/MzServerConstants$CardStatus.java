/*
 * Plain enum of seven card status constants, with no fields or methods.
 */
package com.meizu.mznfcpay.common.constant;

public enum MzServerConstants$CardStatus {
    INITIAL,
    PERSONALIZED,
    ACTIVE,
    DELETED,
    SUSPENDED,
    REPERSONALIZING,
    REPERSONALIZE_FAILED
}
