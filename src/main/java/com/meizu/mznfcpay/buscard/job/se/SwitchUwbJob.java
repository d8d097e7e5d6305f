/*
 * Turns UWB on or off for a card through a "uwbOpen" or "uwbClose" applet management request.
 * Turning on first prepares the secure element when it is supported. That means installing the
 * FiRa applet and the SUS wrapper if either is missing, then personalizing the FiRa applet. Any
 * failed step delivers and stops before the request is sent. Turning off goes straight to the
 * request, and the parsed response is delivered as the job result.
 */
package com.meizu.mznfcpay.buscard.job.se;

import snowball.AppletManageRequest;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.uwb.SusWrapperInstaller;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

import applog.AppLogger;

import com.meizu.mznfcpay.uwb.FiraConfig;

import com.meizu.mznfcpay.uwb.FiraAppletDownloader;

import log.Logger2;

public class SwitchUwbJob extends AbsAppletManageJob {
    public static final String CATEGORY_UWB_OPEN = "uwbOpen";
    public static final String CATEGORY_UWB_CLOSE = "uwbClose";
    private static final String TAG = "SwitchUwbJob";

    private boolean enableUwb;

    public SwitchUwbJob(final String aid, final String orderNo, boolean enableUwb, JobCallback<SnbResultModel> cb) {
        // The category chosen here matches the one set on the request in doInBackground.
        super(aid, enableUwb ? CATEGORY_UWB_OPEN : CATEGORY_UWB_CLOSE, cb);
        this.spOrderNumber = orderNo;
        this.enableUwb = enableUwb;
    }

    @Override
    public void doInBackground() throws Throwable {
        Logger2.print(TAG, "doInBackground: enable = " + enableUwb);
        if (enableUwb) {
            // loadUwbScript has already delivered when it returns false, so the job only returns
            // here.
            if (!loadUwbScript()) {
                return;
            }
        }
        AppletManageRequest builder = AppletManageRequest.builder()
                .setCategory(enableUwb ? CATEGORY_UWB_OPEN : CATEGORY_UWB_CLOSE)
                .setInstanceId(aid)
                .setEnable(enableUwb ? 1 : 0)
                .setSpOrderNumber(spOrderNumber);
        String result = mSnowballApiProxy.appletManage(builder);
        Logger2.print(TAG, "doInBackground: result = " + result);
        this.result = new Gson().fromJson(result, SnbResultModel.class);
        deliverResponse();
    }

    private boolean loadUwbScript() {
        // Without SE support, all preparation is skipped and true is returned.
        if (AppConfig.isSeSupported()) {
            // Only a return value of exactly 1 skips the download; any other value triggers it.
            if (1 != SEManager.getInstance().isAppInstalled(FiraConfig.FIRA_AID)) {
                Result result;
                FiraAppletDownloader downloader = new FiraAppletDownloader();
                result = downloader.download();
                // Released once download returns, whatever the outcome.
                downloader.release();
                if (!result.isSuccess()) {
                    // Delivers without setting a result in this method.
                    deliverResponse();
                    return false;
                }
            }

            if (1 != SEManager.getInstance().isAppInstalled(CardAids.SUS_WRAPPER_AID)) {
                SusWrapperInstaller susInstaller = new SusWrapperInstaller();
                Result result = susInstaller.install();

                if (!result.isSuccess()) {
                    deliverResponse();
                    return false;
                }
            }

            // Personalization runs on every enable on an SE device, even when both applets were
            // already installed.
            String resultString = SEManager.createAmsd(
                    "personalizeFiraApplet", FiraConfig.FIRA_AID);
            SnbResultModel snbResultModel = new Gson().fromJson(resultString, SnbResultModel.class);
            if (snbResultModel == null || !snbResultModel.isSuccess()) {
                // The parsed model, possibly null, becomes the delivered result so its failure
                // message reaches the callback.
                result = snbResultModel;
                if (result == null) {
                    AppLogger.print("PERSO Fira applet fail:" + resultString);
                } else if (!result.isSuccess()) {
                    AppLogger.print("PERSO Fira applet fail:" + result.getResultMsg());
                }
                deliverResponse();
                return false;
            }
            AppLogger.print("PERSO Fira applet OK");
        }
        return true;
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken(spOrderNumber);
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public String getTag() {
        return TAG + "-" + aid;
    }
}
