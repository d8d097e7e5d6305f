/*
 * Declares an enum with no constants, so values() returns an empty array.
 */
package com.meizu.mznfcpay.common.constant;

public enum  ResultStatus {
    ;
}
