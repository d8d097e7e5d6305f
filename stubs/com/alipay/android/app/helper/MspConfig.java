// Stand-in for the cashier SDK's com.alipay.android.app.helper.MspConfig: cashier settings (here
// the text put before each result string handed to the caller: none).
package com.alipay.android.app.helper;

public class MspConfig {
    private static final MspConfig INSTANCE = new MspConfig();

    public static MspConfig getInstance() {
        return INSTANCE;
    }

    public String getResultPrefix() {
        return "";
    }
}
