/*
 * Handles the SDK's answer to a key creation request and fans the outcome out to every listener in
 * CCCCarKeyHelper's create-key callback list. On a non-empty key id it marks a key as created,
 * queues a DKSyncJob on SeJobManager, and only after that job reports back looks the card up in
 * the local store and hands it to the listeners. On an empty id or an SDK error the listeners get
 * a failure message instead. The list is read again at each notification, not captured when the
 * callback is built.
 */
package com.meizu.mznfcpay.carkey.utils;

import android.text.TextUtils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.velnevio.digitalkey.DigitalKeyData;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.job.DKSyncJob;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.model.BaseCardItem;

import log.Logger2;
import com.meizu.mznfcpay.db.BaseCardItemStore;

/**
 * 1.调第三方sdk接口开立key成功后的回调
 * 2.获取此key对应的信息
 * 3.通知createKey的监听者
 */
public class CreateKeyCallback extends DigitalKeyCallback<DigitalKeyData> {
    // 向所有createKey的监听者发送结果
    private static void notifyCreateKeyFailure(Throwable e, ResultCallback callback) {
        if (callback != null) {
            Logger2.info("CCCCarKeyHelper", "createKey onError to " + callback);
            callback.onFailure(e.getMessage());
        }
    }

    private static void notifyMissingDigitalKeyId(ResultCallback callback) {
        if (callback != null) {
            Logger2.info("CCCCarKeyHelper", "createKey onError to " + callback);
            callback.onFailure("DigitalKeyId == null");
        }
    }

    private static void notifyCreateKeySuccess(BaseCardItem item, ResultCallback callback) {
        if (callback != null) {
            Logger2.info("CCCCarKeyHelper", "createKey onResult to " + callback);
            callback.onSuccess(item);
        }
    }

    /**
     * Runs after the sync job; the synced flag is only logged, so listeners get onSuccess even
     * when the sync reported false, and the item passed on is null when the store has no card with
     * this id.
     */
    private static void onDigitalKeySynced(String digitalKeyId, Boolean synced) {
        Logger2.warn("CCCCarKeyHelper", "createKey success, DKSyncJob=" + synced);
        BaseCardItemStore store = new BaseCardItemStore(MeizuPayApp.getInstance());
        BaseCardItem item = store.findCard(digitalKeyId);
        Logger2.info("CCCCarKeyHelper", "createKey success, card=" + (item != null ? item.toShortStr() : "null"));
        // 通知创建key成功监听者
        CCCCarKeyHelper.getCreateKeyCallbackList().forEach(callback -> notifyCreateKeySuccess(item, callback));
    }

    @Override
    public void onResult(DigitalKeyData data) {
        Logger2.warn("CCCCarKeyHelper", "onResult createKey: " + data.getDigitalKeyId());
        String digitalKeyId = data.getDigitalKeyId();
        if (TextUtils.isEmpty(digitalKeyId)) {
            CCCCarKeyHelper.getCreateKeyCallbackList().forEach((callback) -> notifyMissingDigitalKeyId(callback));
            return;
        }

        // 记录创建了key
        CCCCarKeyHelper.setKeyCreated(MeizuPayApp.getInstance(), true);
        // 开立成功自动触发同步
        SeJobManager.getInstance().addJob(new DKSyncJob(success -> onDigitalKeySynced(digitalKeyId, success)));
    }

    @Override
    public void onError(Throwable throwable) {
        Logger2.error("CCCCarKeyHelper", "onError createKey failure !!! ", throwable);
        CCCCarKeyHelper.getCreateKeyCallbackList().forEach(callback -> notifyCreateKeyFailure(throwable, callback));
    }
}
