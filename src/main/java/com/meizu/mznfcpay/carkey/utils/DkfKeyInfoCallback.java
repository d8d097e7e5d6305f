/*
 * Bridges the SDK query for one key's details into a TimedAsyncWait, completing it with the key
 * data or failing it on any error. The card id given at construction is used only on error: a
 * NotFoundException deletes that card from the local card store before the wait is failed, so the
 * local list drops keys the SDK no longer has.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.velnevio.digitalkey.DigitalKeyData;
import com.velnevio.digitalkey.exception.NotFoundException;
import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;

import log.Logger2;
import com.meizu.mznfcpay.db.BaseCardItemStore;

public class DkfKeyInfoCallback extends DigitalKeyCallback<DigitalKeyData> {
    private final TimedAsyncWait callback;
    private final String cardId;

    public DkfKeyInfoCallback(TimedAsyncWait callback, String cardId) {
        this.callback = callback;
        this.cardId = cardId;
    }

    @Override
    public void onResult(DigitalKeyData keyInfo) {
        Logger2.info("CCCCarKeyHelper", "onResult getDkfKeyInfo: "
                + new Gson().toJson(keyInfo));
        callback.complete(keyInfo);
    }

    @Override
    public void onError(Throwable throwable) {
        Logger2.warn("CCCCarKeyHelper", "onResult getDkfKeyInfo: "
                + (throwable != null ? throwable.getMessage() : null));
        if (throwable instanceof NotFoundException) { // key被删除，需要删除数据库中卡片
            BaseCardItemStore baseCardItemStore = new BaseCardItemStore(MeizuPayApp.getInstance());
            baseCardItemStore.deleteCard(cardId);
        }
        callback.fail();
    }
}
