// Stand-in for the cashier SDK's local trade-result callback com.alipay.android.app.ITradeCallback.
package com.alipay.android.app;

import android.os.RemoteException;

public interface ITradeCallback {
    void onCallback(String orderInfo, String status, int resultCode) throws RemoteException;
}
