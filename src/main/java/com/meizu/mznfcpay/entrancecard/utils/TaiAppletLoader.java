package com.meizu.mznfcpay.entrancecard.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.Result;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmcommon.bean.TaskResult;

import log.Logger2;

/**
 * Loads the NXP TAI applet (the load file of the encrypted Mifare door cards) onto the eSE through
 * the TSM, which the encrypted card's AMSD needs. One loader serves one load; release() ends it.
 */
public class TaiAppletLoader {
    private static final String TAG = "TaiAppletLoader";
    private boolean released;

    public Result load() {
        Result result = Result.newFailure();
        // After release(), load fails at once with the message "released" and makes no TSM call.
        if (released) {
            result.setMessage("released");
            return result;
        }
        JsonObject data = new JsonObject();
        data.addProperty("operation", "loadapplet");
        data.addProperty("instance_id", CardAids.SNB_ENCRYPTED_MIFARE_LOAD_FILE_AID);
        SEManager manager = SEManager.getInstance(MeizuPayApp.getAppContext(), null);
        // With no SEManager, the response is null and the default failure comes back without a
        // message.
        String response = manager == null ? null : manager.appletManage(true, data.toString());
        Logger2.info(TAG, "load NXP TAI: " + response);
        // Malformed JSON makes Gson throw here instead of returning a failure.
        TaskResult<?> taskResult = response == null ? null : new Gson().fromJson(response, TaskResult.class);
        if (taskResult != null) {
            // Only result code "0" is success, but the code and message are copied either way.
            result.setSuccess("0".equals(taskResult.getResult_code()));
            result.setErrCode(taskResult.getResult_code());
            result.setMessage(taskResult.getResult_msg());
        }
        return result;
    }

    public void release() {
        released = true;
    }
}
