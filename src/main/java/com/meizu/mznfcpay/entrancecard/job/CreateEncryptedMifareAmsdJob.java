/*
 * Makes sure the load file named by CardAids.SNB_ENCRYPTED_MIFARE_LOAD_FILE_AID is on the secure
 * element, then asks SEManager to create the AMSD and delivers the parsed SnbResultModel through
 * the job callback. doInBackground queries the load file status first. If the file is absent, it
 * loads it once with TaiAppletLoader and queries again, then stops looping either way. A failed
 * load delivers a failure model at once and skips AMSD creation.
 */
package com.meizu.mznfcpay.entrancecard.job;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper;
import com.meizu.mznfcpay.entrancecard.utils.TaiAppletLoader;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmcommon.bean.Command;
import com.meizu.tsmcommon.bean.TaskResult;
import log.Logger2;

public class CreateEncryptedMifareAmsdJob extends AbsAppletManageJob {
    private static final String TAG = "CreateEncryptedMifareAmsdJob";

    private static final String AMSD_CMD = "createEncryptMifareAmsd";
    private static final String AMSD_AID = CardAids.SNB_TAI_AMSD;

    public CreateEncryptedMifareAmsdJob(JobCallback<SnbResultModel> jobCallback) {
        // Queued instances share the TAG group, so they run one at a time, and each one waits for
        // network access.
        super(AMSD_AID, AMSD_CMD, new Params(JobConfig.QUEUE_CONFIG)
                .groupBy(TAG)
                .setRequiresNetwork(true), jobCallback);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // loaded records a confirmed status check and create records one successful load, which
        // limits the loop to two status queries and one load.
        boolean loaded = false;
        TaiAppletLoader taiAppletLoader = null;
        boolean create = false;
        do {
            JsonObject extraInfo = new JsonObject();
            extraInfo.addProperty("sdAid", "");
            extraInfo.addProperty("loadFileAid", CardAids.SNB_ENCRYPTED_MIFARE_LOAD_FILE_AID);

            JsonObject data = new JsonObject();
            data.addProperty("operation", "getStatusByAid");
            data.addProperty("instance_id", "A00000015100000072657365745345");
            data.addProperty("extra_info", extraInfo.toString());
            // The getStatusByAid request is sent as a JSON string, and the JSON reply is parsed
            // into a TaskResult below.
            String result = SEManager.getInstance(MeizuPayApp.getAppContext(), null).appletManage(true, data.toString());
            Logger2.debug(TAG, "getStatus of NXP TAI: " + result);
            TaskResult taskResult = new Gson().fromJson(result, TaskResult.class);
            if (taskResult != null && taskResult.getResult_code().equals("0")) {
                Command command = taskResult.getLastCmd();
                if(command != null){
                    String cmd = command.getCommand();
                    String rsp = command.getResult();
                    // The command is upper-cased before the AID match, and the response must end
                    // in status word 9000, the ISO 7816 success code; a reply ending in 6A82
                    // leaves loaded false.
                    if (null != cmd && cmd.toUpperCase().contains(CardAids.SNB_ENCRYPTED_MIFARE_LOAD_FILE_AID)
                            && null != rsp && rsp.endsWith("9000")) {
                        loaded = true;
                        Logger2.debug(TAG, "NXP TAI loaded already");
                    }
                }

            }
            // Exits on a confirmed status, or on the second pass after a successful load even if
            // that recheck did not confirm it.
            if (loaded || create) {
                break;
            }
            Logger2.debug(TAG, "load NXP TAI applet");
            taiAppletLoader = new TaiAppletLoader();
            Result res = taiAppletLoader.load();
            if (res != null && res.isSuccess()) {
                create = true;
            } else {
                Logger2.debug(TAG, "Failed to load NXP TAI Applet: " + res);
                // A failed load releases the loader and delivers the failure here, and the return
                // skips AMSD creation below.
                t = SnbResultModel.newFailedInstance("Failed to load NXP TAI Applet");
                taiAppletLoader.release();
                deliverResponse();
                return;
            }
        } while (true);

        Logger2.debug(TAG, "load NXP TAI applet success");
        // The loader is null when the first status check already found the file.
        if (taiAppletLoader != null) {
            taiAppletLoader.release();
        }

        String response = SEManager.createAmsd(AMSD_CMD, AMSD_AID);

        Logger2.debug(TAG, "  createAmsd json: " + response);
        // Gson returns null for a null response, which makes the installed flag false on the next
        // line.
        t = new Gson().fromJson(response, SnbResultModel.class);
        CopyCardHelper.setTaiInstalled(null != t && t.isSuccess());
        deliverResponse();
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken("");
    }

    @Override
    public String getExtraInfo() {
        return null;
    }
}
