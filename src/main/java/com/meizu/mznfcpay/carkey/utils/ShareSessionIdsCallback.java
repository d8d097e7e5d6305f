/*
 * Collects the sharing sessions that belong to one vehicle and completes the TimedAsyncWait with
 * them. For each session id from the SDK it fetches the session through
 * CCCCarKeyHelper.getShareSession, which returns it directly. Sessions whose vehicle id matches
 * are put into the caller-supplied map, keyed by session id. The wait then completes with that
 * same map, and an error fails the wait.
 */
package com.meizu.mznfcpay.carkey.utils;

import android.text.TextUtils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.velnevio.digitalkey.DigitalKeySharingSession;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;

import java.util.HashMap;
import java.util.List;

import log.Logger2;

/**
 * 1.获取到全部sessionId
 * 2.根据每个sessionId查询sessionInfo
 * 3.根据vehicleId过滤
 */
public class ShareSessionIdsCallback extends DigitalKeyCallback<List<String>> {
    private final TimedAsyncWait callback;
    private final HashMap<String, DigitalKeySharingSession> mSessionList;
    private final String mVehicleId;

    public ShareSessionIdsCallback(String vehicleId, HashMap<String, DigitalKeySharingSession> sessionList, TimedAsyncWait callback) {
        this.callback = callback;
        mSessionList = sessionList;
        mVehicleId = vehicleId;
    }

    @Override
    public void onResult(List<String> sessionId) {
        Logger2.info("CCCCarKeyHelper", "onResult getShareSessionIds: " + sessionId);
        // A null or empty id list still completes the wait, with the map as it was passed in.
        if (!CollectionUtils.isEmpty(sessionId)) {
            for (String id : sessionId) {
                DigitalKeySharingSession session = CCCCarKeyHelper.getShareSession(id);
                if (session != null && !TextUtils.isEmpty(session.getVehicleId())) {
                    String vehicleId = session.getVehicleId().toUpperCase();
                    Logger2.info("CCCCarKeyHelper", "getShareSessionIds = "
                            + vehicleId + " "
                            + mVehicleId.toUpperCase() + " "
                            + mVehicleId.toUpperCase().contains(vehicleId));
                    // Matching is a case-insensitive substring test in which the session's vehicle
                    // id must occur inside mVehicleId, so a session id "AB12" matches a wanted id
                    // "xab123", but not the reverse.
                    if (mVehicleId.toUpperCase().contains(vehicleId)) {// vehicleId相匹配的赋值到session
                        mSessionList.put(id, session);
                    }
                }
            }
        }
        callback.complete(mSessionList);
    }

    @Override
    public void onError(Throwable throwable) {
        Logger2.warn("CCCCarKeyHelper", "onResult getShareSessionIds: "
                + (throwable != null ? throwable.getMessage() : null));
        callback.fail();
    }
}
