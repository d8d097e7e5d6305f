/*
 * Implements the card wallet callback around a held UpayManager; onResult and onError both have
 * empty bodies, so neither acts on what it receives.
 */
package com.meizu.cardwallet.mzserver;

import android.os.Bundle;

import com.meizu.cardwallet.ICardWalletCallback;

public class CardWalletCallback implements ICardWalletCallback {
    public final UpayManager upayManager;

    public CardWalletCallback(UpayManager upayManager) {
        this.upayManager = upayManager;
    }

    @Override
    public void onResult(Bundle bundle) {

    }

    @Override
    public void onError(int errCode, String errStr) {

    }
}
