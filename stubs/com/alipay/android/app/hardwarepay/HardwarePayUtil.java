// Stand-in for the cashier SDK's com.alipay.android.app.hardwarepay.HardwarePayUtil: passes a
// request ({"type": n, ...} JSON) to the phone's hardware-pay (fingerprint / bracelet) service.
// No such service is on this device: every request is answered "unsupported" (null).
package com.alipay.android.app.hardwarepay;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class HardwarePayUtil {
    private static final HardwarePayUtil INSTANCE = new HardwarePayUtil();

    public static HardwarePayUtil getInstance() {
        return INSTANCE;
    }

    public String execute(Context context, int requestKind, Object[] params) {
        int type = -1;
        try {
            type = new JSONObject(String.valueOf(params[0])).optInt("type", -1);
        } catch (Exception e) {
            // not a request this service knows
        }
        Log.i("HardwarePay", "request kind " + requestKind + " type " + type + ": no hardware-pay service");
        return null;
    }
}
