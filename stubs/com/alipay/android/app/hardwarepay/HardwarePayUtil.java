// Stand-in for the cashier SDK's com.alipay.android.app.hardwarepay.HardwarePayUtil: passes a
// request ({"type": n, ...} JSON) to the phone's hardware-pay (fingerprint / bracelet) service.
// No such service is on this device: every request is answered "unsupported" (null).
package com.alipay.android.app.hardwarepay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alipay.android.app.flybird.ui.window.FlybirdIFormShower;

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

    /** The request for the service: {"type": type, "data": data} (kind 1 fingerprint, 2 bracelet). */
    public String buildRequestData(int kind, int type, String data) {
        try {
            return new JSONObject().put("type", type).put("data", data).toString();
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public String sendCommand(Context context, int kind, JSONObject command) {
        return execute(context, kind, new Object[] {command.toString()});
    }

    public void startScan(Activity activity, int kind, String request, FlybirdIFormShower shower) {
        execute(activity, kind, new Object[] {request});
    }

    /** The service keeps nothing on this device, so there is no local data to clear. */
    public void clearLocalData() {
        Log.i("HardwarePay", "clear local data: no hardware-pay service");
    }
}
