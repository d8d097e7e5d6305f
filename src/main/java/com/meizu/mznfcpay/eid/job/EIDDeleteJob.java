/*
 * Deletes the eID card. By the secure-element eID state it either revokes on the server and runs
 * the inherited applet deletion, or checks the server's installed record; setRevokeCplc switches
 * to a revoke-only mode for a given CPLC. Every branch except the early ERROR return ends in a
 * shared tail that reads t as an SnbResultModel, clears local eID data on success, reports to
 * PayCheckManager and delivers t. onAdded opens the PayCheckManager check that this tail closes.
 */
package com.meizu.mznfcpay.eid.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.cardwallet.utils.CplcStore;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.eid.model.EIDInstalledResult;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.event.CardDeleteEvent;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzEidServerAccess;
import com.meizu.nfcpay.cardaid.CardAids;

import report.PayCheckManager;

import log.Logger2;

import com.meizu.mznfcpay.db.BaseCardItemStore;

public class EIDDeleteJob extends AbsAppletManageJob {

    private static final String TAG = "EIDDeleteJob";
    private static final String CATEGORY = "delete_eid";

    /**
     * Request id from the caller, passed to PayCheckManager and, when non-empty, sent as req_id in
     * getExtraInfo.
     */
    private String mFromWhere;


    /**
     * 传非null值 会直接调用服务器接口 revoke , 用来单独调用
     */
    private String mRevokeCplc = null;

    /** Access token for the server's eID lookup; null sends none. */
    private String recoverPwd;

    /**
     * Returns this for chaining; set it before the job runs, because doInBackground picks its
     * branch from it.
     */
    public EIDDeleteJob setRevokeCplc(String mRevokeCplc) {
        this.mRevokeCplc = mRevokeCplc;
        return this;
    }

    public EIDDeleteJob(String fromWhere, JobCallback<SnbResultModel> callback) {
        super(CardAids.EID_AID, CATEGORY, new Params(JobConfig.PRIORITY).groupBy("EIDDeleteJob"), callback);
        this.mFromWhere = fromWhere;
    }

    @Override
    public String getExtraInfo() {
        // For example, fromWhere "abc" gives {"req_id":"abc"}, and null or empty gives no extra
        // info.
        if (TextUtils.isEmpty(mFromWhere)) return null;
        JsonObject infoObj = new JsonObject();
        infoObj.addProperty("req_id", mFromWhere);
        return infoObj.toString();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public SnbToken getSnbToken() {
        return null;
    }

    @Override
    public void doInBackground() throws Throwable {
        EIDCardItem cardItem = (EIDCardItem) CardDatabase.getCardByAid(aid);
        if (DebugFlags.debugDeleteFail) { // 调试删除eID返回失败，用于测试提示服务器解绑之类
            ThreadUtils.sleep(3000);
            t = SnbResultModel.newFailedInstance("Debug Delete Failed");
        } else if (DebugFlags.DEBUG_UI || (cardItem != null && cardItem.isLocalCard())) {
            ThreadUtils.sleep(3000);
            t = SnbResultModel.newSuccessInstance("Debug UI");
        } else {
            int eIDState = EIDManager.getInstance().getSeEidState();
            // An ERROR state fails and returns at once, skipping the tail, so no local data is
            // cleared and PayCheckManager is told here instead.
            if (EIDManager.EIDState.ERROR.is(eIDState)) {
                t = SnbResultModel.newFailedInstance("\u6ce8\u9500\u5931\u8d25\uff0c\u8bf7\u91cd\u542f\u624b\u673a\u6216\u7a0d\u540e\u91cd\u8bd5");
                deliverResponse();
                PayCheckManager.getInstance().onCheckResult(false, "\u6ce8\u9500\u5931\u8d25\uff0c\u8bf7\u91cd\u542f\u624b\u673a\u6216\u7a0d\u540e\u91cd\u8bd5", mFromWhere).execute();
                return;// 不需要把eID安全域的个人化数据删除
            }
            // Unless a certificate is installed, the eID AID is recorded in BaseCardItemStore with
            // 3 and 5; the tail removes that entry when deletion succeeds.
            if (!EIDManager.EIDState.INSTALLED_CERTIFICATE.is(eIDState)) {
                new BaseCardItemStore(MeizuPayApp.getInstance()).add(CardAids.EID_AID, 3, 5);
            }
            Logger2.d(TAG, "eIDState: " + eIDState);
            if (mRevokeCplc == null) {
                if (EIDManager.EIDState.ERROR.is(eIDState)) {
                    t = SnbResultModel.newFailedInstance("-1000", "\u83b7\u53d6eID\u72b6\u6001\u9519\u8bef");
                } else if (EIDManager.EIDState.PERSONALIZED.is(eIDState)
                        || EIDManager.EIDState.INSTALLED_APP.is(eIDState)
                        || EIDManager.EIDState.INSTALLED_CERTIFICATE.is(eIDState)) {
                    Result result = Result.newFailure();
                    // Revokes with the device CPLC; error code "0301061" is accepted like success,
                    // and only then does the inherited deletion flow run.
                    boolean success = MzEidServerAccess.revokeEid(CplcStore.getCplc(MeizuPayApp.getInstance()), result);
                    if (success || "0301061".equals(result.getErrCode())) {
                        Logger2.d(TAG, "eID_revoke OK");
                        super.doInBackground(); // 走原来注销流程
                    } else {
                        t = SnbResultModel.newFailedInstance(result.getMessage());
                        ((SnbResultModel) t).setResultCode(result.getErrCode());
                    }
                } else {
                    Result result = Result.newFailure();
                    // For the remaining states the server is asked for an installed eID; status 1
                    // or 2 leads to a revoke, and a successful revoke counts as deleted.
                    EIDInstalledResult eidResult = MzEidServerAccess.getInstalledEid(result, recoverPwd);
                    if (result.isSuccess()) {
                        boolean resume = false;
                        if (eidResult != null && (eidResult.status == 1 || eidResult.status == 2)) {
                            resume = MzEidServerAccess.revokeEid(CplcStore.getCplc(MeizuPayApp.getInstance()), result);
                        }
                        if (resume) {
                            t = SnbResultModel.newSuccessInstance("");
                        } else {
                            // 未安装，尝试走删除注销
                            if (EIDManager.EIDState.UNINSTALLED_APP.is(eIDState)) {
                                t = SnbResultModel.newSuccessInstance("");
                            } else {
                                t = SnbResultModel.newFailedInstance(EIDManager.EIDState.ERROR.desp());
                            }
                        }
                    } else {
                        t = SnbResultModel.newFailedInstance(Result.setMessageIfNull(result, EIDManager.EIDState.ERROR.desp()).getMessage());
                    }

                }
            } else {
                Result result = Result.newFailure();
                // Revoke-only mode uses the caller's CPLC; on failure this branch sets no t, and
                // the tail treats a null t as failure with an empty reason.
                boolean success = MzEidServerAccess.revokeEid(mRevokeCplc, result);
                if (success || "0301061".equals(result.getErrCode())) {
                    Logger2.d(TAG, "eID_revoke OK");
                    t = SnbResultModel.newSuccessInstance("");
                }
            }
        }
        // For example, a successful revoke with mRevokeCplc null removes the store entry, clears
        // holder data, rechecks card state, posts CardDeleteEvent for type 51 and reports success.
        boolean result = t != null && ((SnbResultModel) t).isSuccess();
        String failReason = t != null ? ((SnbResultModel) t).getMessage("") : "";
        if (result) {
            // 重置为正常状态
            new BaseCardItemStore(MeizuPayApp.getInstance()).remove(CardAids.EID_AID);
            // 清空eID数据 本地卡/eID安全域个人化数据
            EIDManager.EIDCardHolder.getInstance().clear();
            EIDManager.getInstance().checkCardState(1);
            CardDeleteEvent.postSuccess(51, CardAids.EID_AID);
        }
        if (mRevokeCplc == null) { // 如果Revoke单独调用，不触发PAY_CHECK 通知
            PayCheckManager.getInstance().onCheckResult(result, failReason, mFromWhere).execute();
        }
        deliverResponse();
    }

    @Override
    public void onAdded() {
        // The check starts when the job is queued, before doInBackground reports a result for the
        // same mFromWhere.
        super.onAdded();
        PayCheckManager.getInstance().onCheckStart(mFromWhere).execute();
    }
}
