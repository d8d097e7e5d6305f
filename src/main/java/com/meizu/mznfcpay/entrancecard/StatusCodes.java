/*
 * Maps status codes into the range 0 to 3, where values outside that range carry an offset of 3000
 * that offsetCode adds and normalizeCode removes.
 */
package com.meizu.mznfcpay.entrancecard;

public class StatusCodes {

    public static boolean isValidCode(int code) {
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    // Codes outside 0..3 are expected to carry a 3000 offset; unknown ones map to 3.
    public static int normalizeCode(int code) {
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
                return code;
            default:
                // Example: 3002 becomes 2 and is kept, while 5000 becomes 2000, fails isValidCode
                // and falls back to 3.
                code -= 3000;
                if (!isValidCode(code)) {
                    code = 3;
                }
                return code;
        }
    }

    public static int offsetCode(int code) {
        return code + 3000;
    }
}
