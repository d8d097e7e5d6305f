/*
 * Holds the Reason enum, which pairs each failure reason with a fixed int code from 0 to 4, read
 * through value().
 */
package com.meizu.mznfcpay.alipaycode;

public class AlipayConstants {

    public enum Reason {
        /**
         * 未定义
         */
        UNDEFINE(0),
        Auth_CANCEL(1),
        Auth_FAIL(2),
        GET_TOKEN_FAIL(3),
        GET_USER_INFO_FAIL(4);

        private int value;

        Reason(int value) {
            this.value = value;
        }
        public int value() {
            return value;
        }
    }
}
