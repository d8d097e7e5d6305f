/*
 * Single-constant enum for a delete-card status, with no fields.
 */
package com.meizu.mznfcpay.common.constant;

public enum MzServerConstants$DeleteCardStatus {
    DELETED
}
