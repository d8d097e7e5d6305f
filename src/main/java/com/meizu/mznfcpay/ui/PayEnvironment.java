/*
 * Static helpers that check and group integer modes, and report once per process whether NFC is
 * supported.
 */
package com.meizu.mznfcpay.ui;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.NfcUtils;

public class PayEnvironment {

    /* -1 until the state has been computed once */
    private static int cachedState = -1;

    public static boolean isValidMode(int mode) {
        return mode >= 0 && mode <= 3;
    }

    /**
     * Modes 0, 1 and 4 give 0; modes 6, 31 and 32 give 2; any other value, negatives included,
     * gives 1.
     */
    public static int categorize(int mode) {
        switch (mode) {
            case 0:
            case 1:
            case 4:
                return 0;
            case 6:
            case 31:
            case 32:
                return 2;
            default:
                return 1;
        }
    }

    public static int getState() {
        // 0 means NFC is supported and 1 means it is not; the check runs once and later calls
        // reuse the result.
        if (cachedState != -1) {
            return cachedState;
        }

        if (NfcUtils.isNfcSupported(MeizuPayApp.getAppContext())) {
            cachedState = 0;
        } else {
            cachedState = 1;
        }

        return cachedState;
    }
}
