/*
 * Builds the receiver list for one car key. It fetches local framework sharing sessions and server
 * share records in parallel and merges them by session id. A server record without a local session
 * is kept only at status 2; otherwise a delete job is queued for it. A local session that is
 * imported or activated triggers a received report when the server has not recorded receipt. Local
 * sessions unknown to the server are cancelled. The job blocks on the merged future and delivers
 * the list, or null on any failure, from a finally block; a cancelled job also delivers.
 */
package com.meizu.mznfcpay.carkey.job;

import com.birbit.android.jobqueue.Params;
import com.velnevio.digitalkey.DigitalKeySharingSession;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.model.CCCReceiverInfo;
import com.meizu.mznfcpay.carkey.model.ServerShareItem;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.model.MailboxResponse;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;
import applog.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * 查询车钥匙分享列表
 */
public class DKShareQueryJob extends AbsMeizuPayJob<ArrayList<CCCReceiverInfo>> {
    private static final String TAG = "DKShareQueryJob";
    /**
     * Key cn used for both fetches, for every built CCCReceiverInfo and as part of the
     * single-instance key.
     */
    private final String mCn;

    public DKShareQueryJob(String carKeyCn, JobCallback<ArrayList<CCCReceiverInfo>> callback) {
        // The job queue keeps one instance per key cn; the job needs network.
        super(new Params(JobConfig.JOB_PRIORITY).singleInstanceBy("DKShareQueryJob-" + carKeyCn)
                .setRequiresNetwork(true), callback);

        mCn = carKeyCn;
    }

    @Override
    public void doInBackground() throws Throwable {
        log.Logger2.debug(this, "doing...");
        try {
            CompletableFuture<ArrayList<CCCReceiverInfo>> future;
            // With no executor given, both supplyAsync fetches run on the common ForkJoinPool and
            // overlap, and thenCombine waits for both.
            future = CompletableFuture
                    .supplyAsync(() -> {
                        //本地dkf分享记录
                        return CCCCarKeyHelper.getSharingSessions(mCn);
                    })
                    .exceptionally(e -> {
                        log.Logger2.warn(TAG, "localShareFuture: " + e.getMessage());
                        // If the local fetch fails, null is returned and the merge step then
                        // returns null.
                        return null;
                    })
                    //服务器分享记录
                    .thenCombine(CompletableFuture.supplyAsync(() -> {
                                        MailboxResponse<List<ServerShareItem>> sResp = MzCarKeyServerAccess.queryShareList(mCn);
                                        // An unsuccessful or null response gives null, and the
                                        // merge step then returns null. A thrown exception also
                                        // gives null.
                                        return sResp != null && sResp.isSuccess() ? sResp.getData() : null;
                                    })
                                    .exceptionally(e -> {
                                        log.Logger2.warn(TAG, "cloudShareFuture: " + e.getMessage());
                                        return null;
                                    })
                            , (dkfShare, cloudShare) -> {
                                // Both sources are required; if either fetch produced null, the
                                // whole result is null rather than a partial list.
                                if (dkfShare != null && cloudShare != null) {
                                    log.Logger2.notice(TAG, "DigitalKeyShareList > local=" + dkfShare.size() + ", service=" + cloudShare.size());
                                    log.Logger2.info(TAG, "local sessionId => " + dkfShare.keySet());
                                    log.Logger2.info(TAG, "service sessionId => " + cloudShare.stream().map(e -> e.getSessionId()).collect(Collectors.toList()));

                                    ArrayList<CCCReceiverInfo> result = new ArrayList<>();
                                    // Removing ids from this key-set view also removes them from
                                    // dkfShare. After the loop it holds only the ids of local
                                    // sessions that no server record matched.
                                    Set<String> dkfShareRemainIds = dkfShare.keySet();
                                    for (ServerShareItem ssi : cloudShare) {
                                        // The expiry is parsed with a pattern that has no zone
                                        // part, and getTime() below stores it as epoch
                                        // milliseconds.
                                        Date expireAt = DateUtils.parseDate(ssi.getExpireDate(), "yyyy-MM-dd'T'HH:mm:ss");
                                        String sid = ssi.getSessionId();
                                        int fnArea = ssi.getFunctionArea();
                                        int shStatus = ssi.getShareStatus();
                                        DigitalKeySharingSession session = dkfShare.get(sid);
                                        if (session == null) {
                                            // A server-only entry takes its pin from the server
                                            // record and is given the import status string.
                                            CCCReceiverInfo reverse = new CCCReceiverInfo(shStatus, ssi.getFriendKeyId(),
                                                    ssi.getShareKeyName(), ssi.getSharePhone(), fnArea, expireAt.getTime(),
                                                    ssi.getMailboxIdentifier(), ssi.getPinCode(), sid, "STATUS_SHARING_SESSION_IMPORT", mCn,
                                                    ssi.getShareKeyId());
                                            // Only status 2 is listed. For any other status, a
                                            // DKShareDeleteJob goes to the SE job manager with
                                            // isUserTarget false and no callback.
                                            if (shStatus == 2) {
                                                result.add(reverse);
                                            } else {
                                                log.Logger2.notice(TAG, "not found session & status not redeem, do delete = " + sid);
                                                SeJobManager.getInstance().addJob(new DKShareDeleteJob(reverse, false, null));
                                            }
                                            continue;
                                        } else {//已接收,调用services
                                            // Receipt is reported only when the server status
                                            // differs from STS_RECEIVED and the local session is
                                            // imported or activated. The report runs as a separate
                                            // job without a callback and does not change this
                                            // list.
                                            if (shStatus != CCCReceiverInfo.STS_RECEIVED) {
                                                boolean hasImported = "STATUS_SHARING_SESSION_IMPORT".equals(session.getStatus())
                                                        || "STATUS_SHARING_SESSION_ACTIVATE".equalsIgnoreCase(session.getStatus());

                                                if (hasImported)
                                                    JobManager.getInstance().addJob(new DKShareReceivedJob(session.getMailboxId(), session.getAcceptedDigitalKeyId(), null));
                                            }
                                        }
                                        // A matched entry mixes server fields with the local pin,
                                        // session id and live session status.
                                        CCCReceiverInfo fwd = new CCCReceiverInfo(shStatus, ssi.getFriendKeyId(),
                                                ssi.getShareKeyName(), ssi.getSharePhone(), fnArea, expireAt.getTime(),
                                                ssi.getMailboxIdentifier(), session.getOwnerDevicePin(), session.getSessionId(), session.getStatus(), mCn,
                                                ssi.getShareKeyId());

                                        result.add(fwd);
                                        dkfShareRemainIds.remove(session.getSessionId());
                                    }

                                    // Each leftover local session is cancelled with mode 0 and no
                                    // callback, so the outcome is not awaited or reported.
                                    for (String sid : dkfShareRemainIds) {
                                        log.Logger2.info(TAG, "local has but server not, do delete = " + sid);
                                        CCCCarKeyHelper.cancelShareSession(sid, 0, null);
                                    }

                                    return result;
                                } else {
                                    log.Logger2.warn(TAG, "Session get null, break => local?" + (dkfShare == null) + ", cloud?" + (cloudShare == null));
                                    return null;
                                }
                            }
                    )
                    .exceptionally(e -> {
                        log.Logger2.error(TAG, "thenCombine error >> " + e.getMessage());
                        return null;
                    })
                    ;
            // join() blocks this job thread until the merge finishes.
            t = future.join(); //阻塞
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        } finally {
            // finally ensures exactly one delivery on this path, with the list, null, or the value
            // set in the catch.
            deliverResponseOnUiThread();
        }
        log.Logger2.debug(this, "done!!!");
    }


    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onAdded() {
        AppLogger.withTag(getTag())
                .print("onAdded @" + hashCode());
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        AppLogger.withTag(getTag())
                .print("onCancel @" + hashCode());

        // The callback still receives a response, with the current t, when the queue cancels the
        // job.
        deliverResponseOnUiThread();
    }

}
