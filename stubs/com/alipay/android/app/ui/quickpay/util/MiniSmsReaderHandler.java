// Stand-in for the cashier SDK's com.alipay.android.app.ui.quickpay.util.MiniSmsReaderHandler: reads
// the verification code of an incoming SMS for a page. Reading SMS needs the READ_SMS permission,
// which this app does not declare: no code is read and the payer types it.
package com.alipay.android.app.ui.quickpay.util;

import android.util.Log;

public class MiniSmsReaderHandler {
    private static final MiniSmsReaderHandler INSTANCE = new MiniSmsReaderHandler();

    public static MiniSmsReaderHandler getInstance() {
        return INSTANCE;
    }

    public void startRead(MiniReadSmsBean bean) {
        Log.i("MiniSmsReader", "no READ_SMS permission: the code of request " + bean.requestTime + " is typed");
    }
}
