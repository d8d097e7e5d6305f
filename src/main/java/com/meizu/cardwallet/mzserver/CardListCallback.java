/*
 * Receives the result of a card-list notification from the UnionPay TSM service, reports it under
 * "notifyCardList" and logs success or the error code and description.
 */
package com.meizu.cardwallet.mzserver;

import android.os.Bundle;
import android.os.RemoteException;

import com.unionpay.tsmservice.ITsmCallback;

import log.Logger2;

class CardListCallback extends ITsmCallback.Stub {
    final UpayManager upayManager;

    public CardListCallback(UpayManager upayManager) {
        this.upayManager = upayManager;
    }

    @Override
    public void onResult(Bundle bundle) throws RemoteException {
        UpayManager.reportResult("notifyCardList", -1, 1);
        Logger2.write("UpayManager", "cardListStatusChanged() success");
    }

    @Override
    public void onError(String errorCode, String errorDesc) throws RemoteException {
        // Same report key as onResult; only the last argument, 2 here and 1 there, tells the
        // outcomes apart.
        UpayManager.reportResult("notifyCardList", -1, 2);
        Logger2.write("UpayManager", "cardListStatusChanged() fail. Error Code:" + errorCode + "/" + "error msg:" + errorDesc);
    }
}
