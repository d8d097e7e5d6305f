package com.meizu.mznfcpay.uwb;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.tsmagent.se.SEManager;

import log.Logger2;

/**
 * Loads the FiRa applet onto the SE through the TSM. One download a downloader; release() ends it,
 * after which it downloads nothing.
 */
public class FiraAppletDownloader {
    private static final String TAG = "FiraAppletDownloader";
    static final String OPERATION = "loadFiraApplet";

    private boolean released;

    public Result download() {
        // After release() every call fails with the message "released" and never reaches the TSM.
        if (released) {
            return Result.newFailure().setMessage("released");
        }
        String response = SEManager.createAmsd(OPERATION, FiraConfig.FIRA_AID);
        Logger2.print(TAG, "download: " + response);
        // A null response gives a failure with null data; otherwise success is whatever the parsed
        // model reports.
        SnbResultModel model = response == null ? null : new Gson().fromJson(response, SnbResultModel.class);
        Result result = new Result(model != null && model.isSuccess());
        result.setData(model);
        return result;
    }

    public void release() {
        released = true;
    }
}
