/*
 * Reads the secure element's CPLC string and saves it to CplcStore. The job turns NFC on first if
 * needed; if NFC stays off it does nothing. The CPLC comes from the Snowball SDK's JSON result,
 * and when that is not successful it falls back to SEManager. Nothing is delivered to a callback;
 * the saved value is the only output.
 */
package com.meizu.mznfcpay.job;

import android.content.Context;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.CplcInfo;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.utils.CplcStore;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.tsmagent.se.SEManager;

/**
 * 初始化cplc
 */
public class InitCplcJob extends AbsMeizuPayJob {

    public static final String TAG = "InitCplcJob";

    public InitCplcJob() {
        super(new Params(JobPriority.PRIORITY_MEDIUM).groupBy(TAG));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        if(isCanceledByUser()) {
            return;
        }

        // Everything below needs NFC on, so a failed enable ends the job without reading anything.
        if(forceEnableNfc()) {
            Context context = MeizuPayApp.getAppContext();
            SnowballApiProxy.createInstance(context);
            String resultString = SnowballApiProxy.getInstance().getCplc();
            SnbResultModel resultModel = JsonUtil.fromJson(resultString,
                    SnbResultModel.class);

            String cplc = null;
            // Only a parsed, successful result is unwrapped; its data field holds the CplcInfo
            // JSON.
            if (resultModel != null && resultModel.isSuccess()) {
                CplcInfo cplcInfo = JsonUtil.fromJson(resultModel.getData(),
                        CplcInfo.class);
                cplc = cplcInfo.getCplc();
                Logger.withTag(TAG).info("Get cplc from snb sdk:" + cplc);
            } else {
                Logger.withTag(TAG).info("Get cplc from snb sdk fail:" + resultString);

                SEManager seManager = SEManager.getInstance(context, null);
                try {
                    cplc = seManager.getCplc();
                    Logger.withTag(TAG).info("Get cplc from tsm agent:" + cplc);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.withTag(TAG).info("Get cplc from tsm agent fail.");
                }
            }

            // Saves only a non-empty CPLC, so an earlier stored value stays when both sources
            // fail.
            if(!TextUtils.isEmpty(cplc)) {
                CplcStore.saveCplc(context, cplc);
            } else {
                Logger.withTag(TAG).warn("Get cplc failed.");
            }
        }
    }

    private boolean forceEnableNfc() {
        boolean res;
        // If NFC is already on, it returns true at once without trying to enable it.
        if(!(res = NfcUtils.isNfcEnabled(MeizuPayApp.getAppContext()))) {
            Logger.withTag(TAG).info("Nfc is off, try open it.");
            if (NfcUtils.enableNfc(MeizuPayApp.getAppContext())) {
                try {
                    int tryCount = 0;
                    // Polls once a second while tryCount runs from 0 to 9, so there are at most 10
                    // checks, about 10 seconds, before giving up.
                    while (tryCount <= 9) {
                        Thread.sleep(1000);

                        tryCount++;
                        res = NfcUtils.isNfcEnabled(MeizuPayApp.getAppContext());
                        if(res) {
                            break;
                        }
                    }
                    Logger.withTag(TAG).info("Nfc open result:" + res);
                } catch (Exception e) {
                    Logger.withTag(TAG).warn("Enable nfc fail:" + e.getMessage());
                    res = false;
                }
            } else {
                Logger.withTag(TAG).info("Enable nfc fail.");
            }
        }

        return res;
    }

}
