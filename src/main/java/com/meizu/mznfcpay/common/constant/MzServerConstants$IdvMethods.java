/*
 * Single-constant enum of IdvMethods values, with no fields or methods.
 */
package com.meizu.mznfcpay.common.constant;

public enum MzServerConstants$IdvMethods {
    OTPSMS
}
