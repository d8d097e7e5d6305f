/*
 * Two device management events as bare enum constants, no fields.
 */
package com.meizu.mznfcpay.common.constant;

public enum MzServerConstants$DeviceManageEvent {
    LOCK_DEVICE,
    WIPE_DEVICE
}
