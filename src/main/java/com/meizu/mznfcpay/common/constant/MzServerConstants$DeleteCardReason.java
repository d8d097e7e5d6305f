/*
 * Single-constant enum naming a delete-card reason, with no fields.
 */
package com.meizu.mznfcpay.common.constant;

public enum MzServerConstants$DeleteCardReason {
    USER_DELETION
}
