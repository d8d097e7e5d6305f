package com.meizu.mznfcpay.uwb;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

import log.Logger2;

/**
 * Installs the SUS wrapper applet (which the FiRa applet is reached through) on the SE by the TSM.
 */
public class SusWrapperInstaller {
    private static final String TAG = "SusWrapperInstaller";
    static final String OPERATION = "createSusWrapper";

    /**
     * Each call makes one TSM request. It fails with null data when the TSM returns null, and
     * fails with the model attached when the model is not a success.
     */
    public Result install() {
        String response = SEManager.createAmsd(OPERATION, CardAids.SUS_WRAPPER_AID);
        Logger2.print(TAG, "install: " + response);
        SnbResultModel model = response == null ? null : new Gson().fromJson(response, SnbResultModel.class);
        Result result = new Result(model != null && model.isSuccess());
        result.setData(model);
        return result;
    }
}
