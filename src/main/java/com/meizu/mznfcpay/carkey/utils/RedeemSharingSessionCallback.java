/*
 * Forwards the SDK's answer to redeeming a shared key session to a ResultCallback. A non-null
 * session goes to onSuccess, while a null session and an SDK error both go to onFailure, with a
 * fixed text or the error message. The callback must be non-null, since both paths call it without
 * a check.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.velnevio.digitalkey.DigitalKeySharingSession;
import com.meizu.mznfcpay.common.ResultCallback;

import log.Logger2;

/**
 * 被分享人接受分享回调
 * 被分享人添加车辆(redeemSharingSession)回调
 */
public class RedeemSharingSessionCallback extends DigitalKeyCallback<DigitalKeySharingSession> {
    private final ResultCallback callback;

    public RedeemSharingSessionCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(DigitalKeySharingSession sessionInfo) {
        Logger2.info("CCCCarKeyHelper", "onResult redeemSharingSession: " + sessionInfo);

        if (sessionInfo != null) {// 添加成功
            callback.onSuccess(sessionInfo);
        } else {// 添加失败
            callback.onFailure("session==null");
        }
    }

    @Override
    public void onError(Throwable throwable) {
        Logger2.warn("CCCCarKeyHelper", "onResult redeemSharingSession: "
                + (throwable != null ? throwable.getMessage() : null));
        callback.onFailure(throwable.getMessage());
    }
}
