/*
 * Installs and personalizes the DK applet on the secure element as a network-bound background job.
 * When the applet is missing, it may first install a SUS wrapper, then checks the DK ELF load
 * status and runs the CCC load scripts if needed. Next it installs the SUS wrapper where the
 * environment requires it, and in the TMS environment it deletes and reloads an ELF that was never
 * instantiated. Finally it sends the "dkPersonalize" request carrying the CASD certificate list.
 * mToSyncSeMemory is set by each step that changed the SE, and every exit goes through
 * deliverResponse.
 */
package com.meizu.mznfcpay.dk;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.cardwallet.utils.CplcStore;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.util.AuthManager;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmcommon.bean.Command;
import com.meizu.tsmcommon.bean.TaskResult;

import log.Logger2;

/**
 * @description DKA安装任务，安装在SE上公版DKA
 */

public class DKAppletInstallJob extends AbsAppletManageJob {
    private static final String TAG = "DKAppletInstallJob";
    private static final String CATEGORY = "dkPersonalize";

    private static final String AID = CardAids.DK_AID;
    /**
     * Set by each step that changed SE contents (SUS wrapper install, CCC load, personalize);
     * deliverResponse syncs SE memory only when it is true.
     */
    private boolean mToSyncSeMemory;

    public DKAppletInstallJob(JobCallback<SnbResultModel> callback) {
        super(
                AID,
                CATEGORY,
                new Params(JobConfig.SE_JOB_PRIORITY).singleInstanceBy(TAG).setRequiresNetwork(true),
                callback);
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
    public void onCancel(int cancelReason, Throwable throwable) {
        // Cancel reason 1 is reported as failure code "400002" with a fixed message; other reasons
        // keep whatever result is already set.
        if (cancelReason == 1) {
            result = SnbResultModel.newFailedInstance("400002",
                    "\u5f53\u524d\u5355\u4f8bJob\u5df2\u6dfb\u52a0");
        }
        super.onCancel(cancelReason, throwable);
    }

    /**
     * Queries the SE status for the TMS SUS wrapper load file. It returns true only when the
     * parsed result_code is "0", the last command contains the SUS AID (compared upper-cased), and
     * its response ends in 9000. A null parse, a missing last command or any other response gives
     * false.
     */
    private static boolean isTmsSusLoaded() {
        JsonObject jsonReq = new JsonObject();
        jsonReq.addProperty("sdAid", "");
        jsonReq.addProperty("loadFileAid", CardAids.SUS_TMS_WRAPPER_AID);

        JsonObject jsonCmd = new JsonObject();
        jsonCmd.addProperty("operation", "getStatusByAid");
        jsonCmd.addProperty("instance_id", "A00000015100000072657365745345");
        jsonCmd.addProperty("extra_info", jsonReq.toString());

        String ret = SEManager.getInstance().appletManage(true, jsonCmd.toString());
        Logger2.info(TAG, "getStatus of SUS: " + ret);

        // Gson returns null for a null or empty reply, which the null check below turns into
        // false.
        TaskResult taskResult = new Gson().fromJson(ret, TaskResult.class);
        boolean is9000 = false;
        if (taskResult != null) {
            if (taskResult.getResult_code().equals("0")) {
                Command cmd = taskResult.getLastCmd();
                if (cmd != null) {
                    String command = cmd.getCommand();
                    String result = cmd.getResult();
                    if (command != null && command.toUpperCase().contains(CardAids.SUS_TMS_WRAPPER_AID) && result != null && result.endsWith("9000")) {
                        Logger2.debug(TAG, "SUS loaded already");
                        is9000 = true;
                    }
                }
            }
        }
        return is9000;
    }

    @Override
    public void deliverResponse() {
        if (mToSyncSeMemory) {
            AuthManager.syncSeMemory();
        }
        super.deliverResponse();
    }

    // Install DK Applet if DK Applet is NOT installed
    // Install SUS Wrapper where required
    // Personalize DK Applet
    @Override
    public void doInBackground() throws Throwable {

        // Starts true in the GDX environment, so the status loop below ends after its first query
        // and never runs the CCC scripts there.
        boolean semsInvoked = AppConfig.isGdxEnv();
        // Install when either source disagrees. For example, if the manager reports installed but
        // the SE returns 0 for the AID, the job still reinstalls.
        boolean shouldInstall = !DigitalKeyManager.isDkInstalled() || 1 != SEManager.getInstance().isAppInstalled(AID);
        DKAppletOperations ops = null;
        if (shouldInstall) {
            String cplcData = CplcStore.getCplc(MeizuPayApp.getInstance());
            boolean isSupportedCplc = AppConfig.isSupportedCplc(cplcData);
            // A SUS wrapper is installed first only for supported CPLCs where the TMS SUS wrapper
            // is not already loaded, and only if the SE has room.
            if (isSupportedCplc && !isTmsSusLoaded()) {
                if (!AuthManager.getInstance().hasRoom()) {
                    result = SnbResultModel.newFailedInstance("-1000008", "SE Memory is not enough");
                    deliverResponse();

                    return;
                }

                ops = new DKAppletOperations();
                Result r = ops.installSusWrapper();
                if (r != null && r.isSuccess()) {
                    mToSyncSeMemory = true;
                } else {
                    Logger2.debug(TAG, "Failed to install SUS Wrapper: " + r);

                    result = SnbResultModel.newFailedInstance("Failed to install SUS Wrapper");
                    deliverResponse();

                    return;
                }
            }

            JsonObject jsonReq = new JsonObject();

            String pkg;
            boolean isLoaded = false;

            // Ends once the ELF counts as loaded or the CCC scripts have run. In an environment
            // other than TMS, GDX or legacy, the first pass finds the ELF but cannot count it, so
            // it loads CCC and sets semsInvoked. The second pass then counts it and breaks. If the
            // second pass does not find it, the loop still breaks because semsInvoked is true, and
            // the check after the loop fails the job.
            while (true) {
                // Each pass overwrites the same properties on the reused request object.
                jsonReq.addProperty("sdAid", "");
                // The environment picks which ELF load file AID is queried and matched.
                if (AppConfig.isTmsEnv()) {
                    pkg = CardAids.DK_TMS_ELF_AID;
                } else if (AppConfig.isGdxEnv()) {
                    pkg = CardAids.DK_GDX_ELF_AID;
                } else {
                    pkg = CardAids.DK_ELF_AID;
                }
                jsonReq.addProperty("loadFileAid", pkg);

                JsonObject jsonCmd = new JsonObject();
                jsonCmd.addProperty("operation", "getStatusByAid");
                jsonCmd.addProperty("instance_id", "A00000015100000072657365745345");
                jsonCmd.addProperty("extra_info", jsonReq.toString());

                String ret = SEManager.getInstance().appletManage(true, jsonCmd.toString());

                Logger2.debug(TAG, "getStatus of DK ELF: " + ret);

                TaskResult taskResult = new Gson().fromJson(ret, TaskResult.class);
                if (taskResult != null) {
                    if (taskResult.getResult_code().equals("0")) {
                        Command cmd = taskResult.getLastCmd();
                        if (cmd != null) {
                            String command = cmd.getCommand();
                            String result = cmd.getResult();
                            if (command != null && command.toUpperCase().contains(pkg) && result != null && result.endsWith("9000")) {
                                Logger2.debug(TAG, "DK ELF loaded already");

                                if (AppConfig.isTmsEnv() || AppConfig.isGdxEnv() || AppConfig.isLegacyEnv()) {
                                    isLoaded = true;
                                } else {
                                    // Elsewhere the ELF only counts once the CCC scripts have run
                                    isLoaded = semsInvoked;
                                }
                            }
                        }
                    }
                }

                // Breaking on semsInvoked alone guarantees at most one CCC load per run.
                if (isLoaded || semsInvoked) {
                    break;
                }

                // The room check happens before every CCC load attempt, not before the status
                // query.
                if (!AuthManager.getInstance().hasRoomForElf()) {
                    result = SnbResultModel.newFailedInstance("-1000008", "SE Memory is not enough");
                    deliverResponse();

                    return;
                }

                Logger2.debug(TAG, "DK ELF NOT loaded, try to invoke CCC scripts");
                ops = new DKAppletOperations();
                Result r = ops.loadCccApplet();
                // Only a successful load marks the scripts as invoked, which lets the next pass
                // accept the ELF.
                semsInvoked = r != null && r.isSuccess();

                // Load CCC Applet failed
                if (r == null || !r.isSuccess()) {
                    Logger2.debug(TAG, "Failed to load CCC Applet: " + r);

                    result = SnbResultModel.newFailedInstance("Failed to load CCC Applet");
                    deliverResponse();

                    return;
                } else {
                    mToSyncSeMemory = true;
                }
            }

            // Reached after the loop ends without a matching 9000 status, including the GDX case
            // where the single query found nothing.
            if (!isLoaded) {
                Logger2.debug(TAG, "DK ELF load failed");

                result = SnbResultModel.newFailedInstance("DK ELF load failed");
                deliverResponse();

                return;
            }
        } else {
            Logger2.debug(TAG, "DK Applet installed already, skip");
            // Already installed means success, unless the SUS or TMS steps below fail and
            // overwrite this result.
            result = SnbResultModel.newSuccessInstance("installed already");
        }

        // The wrapper status is read as 1 installed, 0 not installed, and anything else a failed
        // query that ends the job.
        if (AppConfig.isSusEnv() && AppConfig.isSusRequired()) {
            int status = SEManager.getInstance().isAppInstalled(
                    CardAids.SUS_WRAPPER_AID);
            if (status == 1) {
                // Already installed
                Logger2.debug(TAG, "SUS Wrapper is installed");
            } else if (status == 0) {
                Logger2.debug(TAG, "SUS Wrapper is NOT installed");
                // Reuses the operations object from earlier steps when one exists.
                Result r = (ops == null ? new DKAppletOperations() : ops).installSusWrapper();
                if (r != null && r.isSuccess()) {
                    mToSyncSeMemory = true;
                } else {
                    Logger2.debug(TAG, "Failed to install SUS Wrapper: " + r);

                    result = SnbResultModel.newFailedInstance("Failed to install SUS Wrapper");
                    deliverResponse();

                    return;
                }
            } else {
                Logger2.debug(TAG, "Failed to query SUS Wrapper status");

                result = SnbResultModel.newFailedInstance("Failed to query SUS Wrapper status");
                deliverResponse();

                return;
            }
        }

        Logger2.info(TAG, "semsInvoked = " + semsInvoked);
        // In TMS, when this run did not load CCC and the SE does not report the DK AID as
        // instantiated, the loaded ELF is deleted and reloaded. The reload is then checked with
        // isDkaLoaded.
        if (!semsInvoked && AppConfig.isTmsEnv()) {
            if (1 == SEManager.getInstance().isAppInstalled(AID)) {
                // already loaded and instantiated
                // DON'T DELETE!!!
            } else {
                String[] delRet = new String[1];
                // This local shadows the job's result field, so the failure paths below assign
                // this.result explicitly.
                Result result = null;
                DKAppletOperations dkOps = null;

                dkOps = new DKAppletOperations();
                result = dkOps.deleteApplet();

                delRet[0] = "DKA loaded but not Instantiate, do delete then reload " + result;
                Logger2.info(TAG, delRet);
                // If the delete fails, the reload is skipped and the job goes on to the install
                // step.
                if (result.isSuccess()) {
                    result = dkOps.loadCccApplet();
                    // Load CCC Applet failed
                    if (result == null || !result.isSuccess()) {
                        Logger2.debug(TAG, "Failed to load CCC Applet: " + result);

                        this.result = SnbResultModel.newFailedInstance("Failed to load CCC Applet");
                        deliverResponse();

                        return;
                    } else {
                        if (!DKAppletOperations.isDkaLoaded()) {
                            Logger2.info(TAG, "Load DKA after delete, failure");
                            this.result = SnbResultModel.newFailedInstance("Failed to load CCC Applet after delete");
                            deliverResponse();

                            return;
                        }
                    }
                }
            }
        }

        // Personalization runs only for a fresh install. An already installed applet keeps the
        // success result set earlier.
        if (shouldInstall){
            if (!AuthManager.getInstance().hasRoomForDkaInstall()) {
                result = SnbResultModel.newFailedInstance("-1000008", "SE Memory is not enough");
                deliverResponse();

                return;
            }

            JsonObject jsonCmd = new JsonObject();
            jsonCmd.addProperty("x-mztsm-target-id", AID);
            // The access token comes from the parent job; extra_info carries the certificate list
            // built by getExtraInfo.
            jsonCmd.addProperty("x-mztsm-access-token", getToken());
            jsonCmd.addProperty("operation", CATEGORY);
            jsonCmd.addProperty("instance_id", AID);
            jsonCmd.addProperty("extra_info",
                    getExtraInfo());

            String resultStr = SEManager.getInstance().appletManage(true, jsonCmd.toString());

            SnbResultModel model = new Gson().fromJson(resultStr, SnbResultModel.class);
            // Success needs both a successful response and the SE reporting the DK AID as
            // installed. A successful response without the installed applet is still a failure.
            if (model != null && model.isSuccess() && 1 == SEManager.getInstance().isAppInstalled(CardAids.DK_AID)) {
                mToSyncSeMemory = true;

                // Done Install
                DigitalKeyManager.onDkInstalled();

                Logger2.debug(TAG, "install DK Applet success");

                result = SnbResultModel.newSuccessInstance("DK Applet install successfully");
            } else {
                Logger2.debug(TAG, "install DK Applet failed");

                result = SnbResultModel.newFailedInstance("DK Applet install failed");
            }
        }

        deliverResponse();
    }

    @Override
    public String getExtraInfo() {
        // getCASDCertificates fills a two-slot array. Slot 0 is sent as "certList", and slot 1 is
        // only logged.
        JsonObject jsonExtra = new JsonObject();

        String[] caRes = new String[2];
        SEManager.getInstance().getCASDCertificates(caRes);
        Logger2.debug(TAG, "install DK Applet, cert: " + caRes[0]);
        Logger2.debug(TAG, "install DK Applet, certRes: " + caRes[1]);

        jsonExtra.addProperty("certList", caRes[0]);

        return jsonExtra.toString();
    }

}
