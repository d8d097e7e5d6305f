/*
 * Reconciles car keys across three sources: the key ids held by the local digital car key service,
 * the key records returned by the server, and the car-key rows in the card database. syncDck
 * fetches the local ids and the server records concurrently, then combines that pair twice: once
 * into a map of server records whose ids are also local, and once into a set of ids present on
 * only one side. The map drives refreshing, deleting or adding keys, and session rows for keys
 * still opening get status updates. The one-sided ids are deleted from the local service last, and
 * doInBackground delivers syncDck's boolean.
 */
package com.meizu.mznfcpay.carkey.job;

import android.content.ContentValues;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.velnevio.digitalkey.DigitalKeySharingSession;
import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.DigitalKeyInfo;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.dk.DigitalKeyManager;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;

import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.db.CardDao;
import logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * 同步本地DCK、服务器与数据库中的车钥匙数据
 */
public class DKSyncJob extends AbsSeAccessJob<Boolean> {
    private static final String TAG = "DKSyncJob";

    /**
     * Requires network because syncDck queries the server; each construction logs the caller's
     * stack trace.
     */
    public DKSyncJob(JobCallback<Boolean> callback) {
        super(new Params(JobConfig.DEFAULT_PRIORITY).setRequiresNetwork(true), callback);
        LogUtils.traceCaller(TAG, "Who call me");
    }

    /**
     * Turns the callback-based delete into a blocking call: the failure callback completes the
     * wait with false and the success callback with true, and await is given false as its fallback
     * value.
     */
    private static boolean deleteDkfKey(final String carKeyId) {
        final TimedAsyncWait<Boolean> wait = new TimedAsyncWait<>("DKSyncJob-deleteDkfKey-" + carKeyId, 2000L);
        wait.execute(()-> CCCCarKeyHelper.deleteDigitalKey(carKeyId, new ResultCallback() {
            @Override
            public void onFailure(String err) { wait.complete(false); }

            @Override
            public void onSuccess() { wait.complete(true); }
        }));
        return wait.await(false);
    }


    /**
     * Returns true when the service package is absent or every step finishes, and false when
     * either fetch failed or an exception was thrown. The install check sits before the try, so
     * only returns from inside the try run the finally block.
     */
    public static boolean syncDck() {
        LogUtils.info(TAG, "syncDck...");
        // Without this package there are no local keys to reconcile, so success is reported
        // without touching the server or the database.
        if (!AppInstalledUtils.isInstalled(MeizuPayApp.getAppContext(), "com.alnovia.dck.service")) {
            return true;
        }

        try {
            //本地API获取包含车钥匙信息
            CompletableFuture<List<String>> localFuture = CompletableFuture.supplyAsync(CCCCarKeyHelper::getDigitalKeyIds)
                    .exceptionally(throwable -> {
                        // A failed fetch becomes null; both combine steps check for null and skip,
                        // so one failure cannot crash the pipeline.
                        LogUtils.error(TAG, "localFuture: " + throwable.getMessage());
                        return null;
                    });
            //服务器获取包含车钥匙信息
            CompletableFuture<List<DigitalKeyInfo>> cloudFuture = CompletableFuture.supplyAsync(MzCarKeyServerAccess::queryDigitalKeys)
                    .exceptionally(throwable -> {
                        LogUtils.error(TAG, "cloudFuture: " + throwable.getMessage());
                        return null;
                    });
            //以本地为基准，将服务器端车钥匙信息组合到键值对中
            CompletableFuture<HashMap<String, DigitalKeyInfo>> idInfoFuture =
                    localFuture.thenCombine(cloudFuture, (local, cloud) -> {
                        // A null result here makes syncDck return false before any database
                        // change.
                        if (local == null || cloud == null) {
                            LogUtils.warn(TAG, "skip sync, local==null?" + (local == null) + ", cloud==null?" + (cloud == null));
                            return null;
                        }
                        LogUtils.debug(TAG, "DigitalKeyList > local=" + local.size() + ", service=" + cloud.size());
                        LogUtils.debug(TAG, "local digitalKeyId => " + local);
                        LogUtils.debug(TAG, "service digitalKeyId => " + cloud.stream().map(DigitalKeyInfo::getDigitalKeyId).collect(Collectors.toList()));
                        //转化为以digitalKeyId为key的hashmap
                        HashMap<String, DigitalKeyInfo> result = new HashMap<>();
                        // Example: local [A, B] and cloud records for B and C give the map {B:
                        // infoB}; server records whose id is not local are dropped.
                        for (DigitalKeyInfo info : cloud) {
                            if (local.contains(info.getDigitalKeyId())) {
                                result.put(info.getDigitalKeyId(), info);
                            }
                        }
                        return result;
                    });
            //将厂商与服务器异构的id集合返回
            CompletableFuture<Set<String>> deleteDkfFuture =
                    localFuture.thenCombine(cloudFuture, (local, cloud) -> {
                        if (local == null || cloud == null) {
                            LogUtils.warn(TAG, "skip deleteDkfFuture, local==null?" + (local == null) +
                                    ", cloud==null?" + (cloud == null));
                            return null;
                        }
                        // Example: with local [A, B] and cloud [B, C], A is added only if the
                        // service still holds key data for it, C is added because it exists only
                        // on the server, and B is excluded because both sides have it.
                        Set<String> result = new HashSet<>();
                        List<String> tmpCloud = cloud.stream().map(DigitalKeyInfo::getDigitalKeyId).collect(Collectors.toList());
                        //若本地车钥匙中存在某几把车钥匙不在服务器中，则把这些车钥匙请出DCK
                        for (String id : local) {
                            if (!tmpCloud.contains(id)) {
                                // 跳过keyData不存在的key
                                if (CCCCarKeyHelper.getDigitalKeyData(id) == null) {
                                    LogUtils.warn(TAG, "deleteDkfFuture skip id=" + id + " dont has DigitalKeyData");
                                    continue;
                                }
                                result.add(id);
                            }
                        }
                        //同上，若某几把车钥匙不在本地而在服务器存在，也返回，在后面作比对
                        for (String id : tmpCloud) {
                            if (!local.contains(id)) {
                                result.add(id);
                            }
                        }
                        return result;
                    }).exceptionally(throwable -> {
                        LogUtils.error(TAG, "deleteDkfFuture: " + throwable.getMessage());
                        return null;
                    });

            //对head进行异构比较，整合到键值对，然后比较
            HashMap<String, DigitalKeyInfo> idInfoMap = HashMap.class.cast(idInfoFuture.join());
            // join blocks until both fetches and this combine have finished; a null map means a
            // fetch failed, so the sync stops here.
            if (idInfoMap == null) {
                LogUtils.error(TAG, "idInfoMap == null");
                return false;
            }
            LogUtils.debug(TAG, "mixIDList key ids = " + idInfoMap.keySet().toString());
            // Taken as a separate copy because the loop below removes ids through idInfoMap's key
            // set, which also removes them from the map.
            Set<String> mixedIds = new HashSet<>(idInfoMap.keySet());


            // 清理本地数据，只剩下正双开的3c钥匙
            ArrayList<BaseCardItem> cards = CardStore.getCardsByTypes(53);
            ArrayList<CarKeyItem> sessionCards = new ArrayList<>();
            // Only 3C-capable car keys are handled, in four cases: still opening (queued for the
            // session check), card id containing fake (left as is), key id found in idInfoMap
            // (refreshed), or not found (row deleted by its virtual card ref id).
            for (BaseCardItem item : cards) {
                if (!(item instanceof CarKeyItem)) continue;
                CarKeyItem ck = (CarKeyItem) item;
                if (ck.supports3C()) {
                    if (ck.is3cOpening()) {
                        sessionCards.add(ck);
                    } else {
                        if (item.getCardId().contains("fake")) {
                            // fake cards are left untouched
                        } else {
                            if (idInfoMap.keySet().contains(ck.getCarKeyId())) {
                                // Refreshed here rather than in a queued DKUpdateFromDkfJob: that job wrote
                                // its snapshot of the row later and could undo the session update below.
                                LogUtils.info(TAG, "Update key info from DKF success?" + CCCCarKeyHelper.updateFromDkf(ck));
                                DigitalKeyInfo info = idInfoMap.get(ck.getCarKeyId());
                                if (info != null) {
                                    // Server values overwrite fields just refreshed from the
                                    // service before the row is written back.
                                    updateInfoFromServer(ck, info);
                                    CarKeyUtils.updateCarKey(ck);
                                }
                                // Removing the matched id leaves in idInfoMap only the keys that
                                // no database row claimed, which the loop below adds.
                                idInfoMap.keySet().remove(ck.getCarKeyId());
                            } else {
                                String refId = ck.getVirtualCardRefId();
                                // An unmatched row with an empty ref id stays in the database.
                                if (!TextUtils.isEmpty(refId)) {
                                    LogUtils.debug(TAG, "remove from db: " + refId);
                                    new BaseCardItemStore(MeizuPayApp.getAppContext()).delete(refId);
                                }
                            }
                        }
                    }
                }
            }

            //对于剩余的车钥匙不在本地，则将其硬件开通（add）
            for (String id : idInfoMap.keySet()) {
                // Each remaining id is in both the service and the server but was not matched by a
                // database row in the loop above, so it is added with its server record.
                DigitalKeyInfo info = idInfoMap.get(id);
                if (info != null) {
                    CCCCarKeyHelper.addDigitalKey(id, info);
                }
            }

            LogUtils.debug(TAG, "checkSessionCard: size=" + sessionCards.stream().map(CarKeyItem::getVirtualCardRefId).collect(Collectors.toList()));
            CardDao dao = new BaseCardItemStore(MeizuPayApp.getAppContext());
            for (CarKeyItem ck : sessionCards) {
                String sessionId = ck.getSessionId();
                LogUtils.info(TAG, "checkSessionCard: id= " + sessionId);
                DigitalKeySharingSession session = CCCCarKeyHelper.getSharingSession(sessionId);
                // Status written to a session row whose session cannot be found.
                int errorTemp = 22;
                if (session != null) {
                    String dkId = session.getAcceptedDigitalKeyId();
                    LogUtils.info(TAG, "checkSessionCard: Session-DkId = " + sessionId + "-" + dkId);
                    // mixedIds is taken before matched database keys are removed, so this matches
                    // any accepted key known to both DCK and the server.
                    if (mixedIds.contains(dkId)) {
                        // 如果key已经收到，更新卡片信息
                        LogUtils.info(TAG, "checkSessionCard: cur session has received = " + sessionId);
                        // The accepted key's row is looked up by the key id; if it is a
                        // CarKeyItem, the session's data is merged into it and the row stored
                        // under the session id is deleted. The continue skips status mapping even
                        // when no key row is found.
                        BaseCardItem item = dao.find(dkId);
                        if (item instanceof CarKeyItem) {
                            LogUtils.info(TAG, "checkSessionCard: find dk card, update and remove session " + sessionId);
                            CCCCarKeyHelper.updateFromSession((CarKeyItem) item, sessionId);
                            dao.delete(sessionId);
                        }
                        continue;
                    }
                    String status = session.getStatus();
                    LogUtils.debug(TAG, "checkSessionCard: " + sessionId + " = " + status);
                    int curStatus = ck.getCardStatus();
                    int newStatus = curStatus;
                    // Session statuses map to card_status: reentered gives 23, error gives 22, and
                    // import, activate or cancelled give 24 and also delete the row stored under
                    // the session id. Any other status leaves newStatus at the current value.
                    if ("STATUS_SHARING_SESSION_REENTERED".equalsIgnoreCase(status)) {
                        newStatus = 23;
                    } else if ("STATUS_SHARING_SESSION_ERROR".equalsIgnoreCase(status)) {
                        newStatus = 22;
                    } else if ("STATUS_SHARING_SESSION_IMPORT".equalsIgnoreCase(status)
                            || "STATUS_SHARING_SESSION_ACTIVATE".equalsIgnoreCase(status)
                            || "STATUS_SHARING_SESSION_CANCELLED".equalsIgnoreCase(status)) {
                        newStatus = 24;
                        dao.delete(sessionId);
                    }
                    ContentValues values = new ContentValues();
                    // newStatus starts from the current status, so an unmapped session status
                    // rewrites that same value unless it is -1.
                    if (newStatus != -1) {
                        LogUtils.debug(TAG, "checkSessionCard: update card status = " + sessionId + "-" + newStatus);
                        values.put("card_status", newStatus);
                        dao.update(ck.getVirtualCardRefId(), values);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    LogUtils.debug(TAG, "checkSessionCard: sessionId not found, error = " + sessionId);
                    values.put("card_status", errorTemp);
                    dao.update(ck.getVirtualCardRefId(), values);
                }
            }


            //拿到不在本地而在服务器的和不在服务器而在本地的集合，然后做逻辑处理
            Set<String> deleteIds = deleteDkfFuture.join();
            // Deletion runs after the database and session updates, one id at a time, each call
            // waiting on its own blocking delete.
            if (deleteIds != null && !deleteIds.isEmpty()) {
                for (String id : deleteIds) {
                    if (TextUtils.isEmpty(id)) continue;
                    LogUtils.debug(TAG, "delete dkf success?" + deleteDkfKey(id) + ",  " + id);
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown by join when a combine step fails, makes the
            // sync report false.
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit from the try, including the early false return, so the manager
            // release and the state refresh are never skipped there.
            DigitalKeyManager.release();
            LogUtils.info(TAG, "done!!!");
            CarKeyStateUtils.refresh();
        }
        return true;
    }


    // 服务器上的钥匙信息重新覆盖
    private static void updateInfoFromServer(CarKeyItem item, DigitalKeyInfo info) {
        // Function area is overwritten unconditionally, and the nickname, stored as the car model,
        // only when it is non-empty.
        item.setFunctionArea(info.getFunctionArea());
        if (!TextUtils.isEmpty(info.getNickname())) {
            // nickname
            item.setCarModel(info.getNickname());
        }
        // The external auth status object is stored as its Gson JSON text.
        String externalStatus = new Gson().toJson(info.getExternalAuthStatus());
        if (!TextUtils.isEmpty(externalStatus)) {
            LogUtils.info(TAG, "before externalAuthStatus = " + item.getExternalAuthStatusJson());
            LogUtils.info(TAG, "update externalAuthStatus = " + externalStatus);
            item.setExternalAuthStatus(externalStatus);
        }
    }


    @Override
    public void doInBackground() throws Throwable {
        LogUtils.logJob(this, "doing...");
        // syncDck runs synchronously on the job thread, so the response goes out only after the
        // whole reconciliation has finished.
        result = syncDck();
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
