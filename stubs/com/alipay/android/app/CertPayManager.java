// Stand-in for the cashier SDK's com.alipay.android.app.CertPayManager: the sessions of certificate
// pay (paying in the wallet app): the session key of each trade type, kept in private preferences,
// and the callback address of a trade, which no caller of this build registers (none).
package com.alipay.android.app;

import android.content.Context;
import android.content.SharedPreferences;

public class CertPayManager {
    private static CertPayManager instance;

    private final SharedPreferences prefs;

    private CertPayManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("msp_cert_pay", Context.MODE_PRIVATE);
    }

    public static synchronized CertPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new CertPayManager(context);
        }
        return instance;
    }

    public void saveSession(String tradeType, String sessionKey) {
        prefs.edit().putString("session_" + tradeType, sessionKey).apply();
    }

    public String getCallbackUrl(String outTradeNo) {
        return prefs.getString("callback_" + outTradeNo, null);
    }
}
