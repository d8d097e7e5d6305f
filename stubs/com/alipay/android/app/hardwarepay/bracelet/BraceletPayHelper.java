// Stand-in for the cashier SDK's com.alipay.android.app.hardwarepay.bracelet.BraceletPayHelper: checks
// whether bracelet pay can run: 123 when Bluetooth is off or absent; otherwise the hardware-pay
// service's answer, which on this device is "unsupported" (-1).
package com.alipay.android.app.hardwarepay.bracelet;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BraceletPayHelper {
    public static final int BLUETOOTH_OFF = 123;
    public static final int UNSUPPORTED = -1;
    private static final BraceletPayHelper INSTANCE = new BraceletPayHelper();

    public static BraceletPayHelper getInstance() {
        return INSTANCE;
    }

    public int checkStatus(Context context, int kind) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return BLUETOOTH_OFF;
        }
        return UNSUPPORTED;
    }
}
