/*
 * Requests instance CSRs ("dkRequestCsr") from the DK applet for every vehicle OEM with a brand
 * carrying protocol bit 4. The OEM list comes from the local DAO, falling back to a server fetch.
 * The OEM matching the requested brand id is moved to the front of the list. Its result is
 * delivered as soon as it succeeds or is found already created, while the remaining OEMs continue
 * in the same run. mDeliveredResponse ensures only the first delivery reaches the callback, and
 * the final delivery after certificate loading only counts when nothing was delivered before.
 */
package com.meizu.mznfcpay.dk;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.cardwallet.dk.NativeCertList;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.ArrayUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzDKServerAccess;
import com.meizu.mznfcpay.util.AuthManager;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

import java.util.ArrayList;

import log.Logger2;

/**
 * @description DKA 实例化任务
 */

public class DKCreateCAJob extends AbsAppletManageJob {
    private static final String TAG = "DKCreateCAJob";
    private static final String CATEGORY = "dkRequestCsr";
    private static final String AID = CardAids.DK_AID;

    /**
     * Stays 0 when no brand id is passed, so the job then has no target OEM.
     */
    private int mBrandId;

    /**
     * Guards delivery so only the first call reaches the callback; later calls do nothing.
     */
    private boolean mDeliveredResponse;
    /**
     * Set once any CSR request succeeds; the SE memory sync runs once, inside the first delivery.
     */
    private boolean mToSyncSeMemory;

    /**
     * Only the first vararg is used; extra brand ids are ignored.
     */
    public DKCreateCAJob(JobCallback<SnbResultModel> callback, int... brandId) {
        super(
                AID,
                CATEGORY,
                new Params(JobConfig.SE_JOB_PRIORITY).singleInstanceBy(TAG).setRequiresNetwork(true),
                callback);

        if (ArrayUtils.length(brandId) > 0) {
            mBrandId = brandId[0];
            Logger2.debug(TAG, "create DKCreateCAJob for brand#" + mBrandId);
        }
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
    public void deliverResponseOnUiThread() {
        if (!mDeliveredResponse) {
            if (mToSyncSeMemory) {
                AuthManager.syncSeMemory();
            }

            Logger2.debug(TAG, "deliverResponseOnUiThread " + result);
            mDeliveredResponse = true;

            super.deliverResponseOnUiThread();
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // Cancel reason 1 is reported as failure code "400002" with a fixed message.
        if (cancelReason == 1) {
            result = SnbResultModel.newFailedInstance("400002",
                    "\u5f53\u524d\u5355\u4f8bJob\u5df2\u6dfb\u52a0");
        }
        super.onCancel(cancelReason, throwable);
    }

    @Override
    public String getExtraInfo() {
        // Always an empty JSON object.
        JsonObject jsonExtra = new JsonObject();

        return jsonExtra.toString();
    }

    @Override
    public void doInBackground() throws Throwable {
        // The native certificate call runs only when logging is enabled and its output is only
        // logged.
        if (Logger2.enabled) {
            byte[] ca = NativeCertList.doGetCert("abc", "123");

            Logger2.debug(TAG, "NativeCertList.doGetCert: " + ca.length);
            Logger2.debug(TAG, "NativeCertList.doGetCert: " + new String(ca, "UTF-8"));
        }

        DKVehicleOemDao oemDao = new DKVehicleOemDao(MeizuPayApp.getInstance());
        DKVehicleOem[] allOems = oemDao.queryAllOems();
        // A server fetch is attempted only when the local table is empty, and its data is used
        // only on success.
        if (ArrayUtils.length(allOems) <= 0) {
            Result r = Result.newFailure();
            MzDKServerAccess.fetchOems(r);
            if (r.isSuccess()) {
                allOems = (DKVehicleOem[]) r.getData();
            }
        }

        if (ArrayUtils.length(allOems) <= 0) {
            result = SnbResultModel.newFailedInstance("No Vehicle Oem found");
            deliverResponseOnUiThread();

            return;
        }

        if (mBrandId > 0 && !CarKeyUtils.isBrandSupported(mBrandId, 4)) {
            result = SnbResultModel.newFailedInstance("Target Brand " + mBrandId + " Not Found");
            deliverResponseOnUiThread();
        }

        ArrayList<String> vehicleOemIdArray = new ArrayList<>();

        String targetVehicleOemId = null;
        boolean hasFailure = false;
        for (DKVehicleOem oem : allOems) {
            if (oem == null || !oem.isValid()) {
                continue;
            }

            boolean isBrandSupport = false;
            for (DKVehicleOem.Brand brand : oem.brandList) {
                // Brand id and protocol type are hex strings and parse to 0 when malformed. For
                // example, protocolType "6" gives 6 & 4 == 4, so the brand qualifies, and brandId
                // "1A" becomes 26 for comparison with mBrandId.
                int brandId = NumberUtils.parseIntOrDefaultRadix(brand.brandId, 16, 0);
                int mask = NumberUtils.parseIntOrDefaultRadix(brand.protocolType, 16, 0);
                if ((mask & 4) == 4) {
                    if (brandId == mBrandId) {
                        targetVehicleOemId = oem.vehicleOemId;
                    }
                    isBrandSupport = true;
                }
            }

            if (!isBrandSupport) {
                Logger2.debug(TAG, "skip " + oem.vehicleOem + " that does not support 3C");

                continue;
            }

            // The target OEM goes first so its result is delivered early
            if (TextUtils.equals(oem.vehicleOemId, targetVehicleOemId)) {
                vehicleOemIdArray.add(0, oem.vehicleOemId);
            } else {
                vehicleOemIdArray.add(oem.vehicleOemId);
            }
        }

        // Both the auth manager and CA readiness must hold before any CSR request. Otherwise the
        // job fails with the SE memory error.
        boolean prepared = AuthManager.getInstance().isReady()
                && AuthManager.getInstance().isCaReady();

        if (!(prepared)){
            result = SnbResultModel.newFailedInstance("-1000008", "SE Memory is not enough");
            deliverResponseOnUiThread();

            return;
        }

        Logger2.debug(TAG, "vehicleOemIdArray: " + vehicleOemIdArray);

        for (String vehicleOemId : vehicleOemIdArray) {
            if (TextUtils.isEmpty(vehicleOemId)) {
                continue;
            }

            // For an OEM created earlier, no request is sent. If it is the target, success is
            // delivered right away.
            if (DigitalKeyManager.isCaCreated(vehicleOemId)) {
                Logger2.debug(TAG, "Instance CA " + vehicleOemId + " created already, skip");

                if (TextUtils.equals(targetVehicleOemId, vehicleOemId)) {
                    result = SnbResultModel.newSuccessInstance(
                            "Successfully create CA#" + vehicleOemId);
                    deliverResponseOnUiThread();
                }

                continue;
            }

            JsonObject jsonCmd = new JsonObject();
            jsonCmd.addProperty("x-mztsm-target-id", AID);
            jsonCmd.addProperty("x-mztsm-vehicle-oem-id", vehicleOemId);
            jsonCmd.addProperty("x-mztsm-access-token", getToken());
            jsonCmd.addProperty("operation", CATEGORY);
            jsonCmd.addProperty("instance_id", AID);

            String resultStr = SEManager.getInstance().appletManage(true, jsonCmd.toString());

            SnbResultModel model = new Gson().fromJson(resultStr, SnbResultModel.class);
            // In the GDX environment the server must also return the certificate; elsewhere a
            // successful CSR request alone counts.
            if (model != null && model.isSuccess()) {
                mToSyncSeMemory = true;
                boolean success;

                Result r = Result.newFailure();
                if (AppConfig.isGdxEnv()) {
                    MzDKServerAccess.fetchCertificate(vehicleOemId, r);
                } else {
                    r.setSuccess(true);
                }
                success = r.isSuccess();

                if (success) {
                    Logger2.debug(TAG, "create Instance CA completed: " + vehicleOemId);

                    if (TextUtils.equals(targetVehicleOemId, vehicleOemId)) {
                        result = SnbResultModel.newSuccessInstance(
                                "Successfully create CA#" + vehicleOemId);
                        deliverResponseOnUiThread();
                    }
                } else {
                    Logger2.debug(TAG, "getCertE failed: " + vehicleOemId);
                    hasFailure = true;

                    // A failure only updates the result and continues. Once the target's success
                    // was delivered, the guard keeps later failures from reaching the callback.
                    result = SnbResultModel.newFailedInstance("getCertE failed: " + vehicleOemId);
                    continue;
                }

            } else {
                Logger2.debug(TAG, "create Instance CA failed: " + vehicleOemId);
                hasFailure = true;

                result = SnbResultModel.newFailedInstance("create Instance CA failed: " + vehicleOemId);
                continue;
            }
        }

        Result r = Result.newFailure();
        // Certificates are loaded from the server after the loop, whatever the per-OEM outcomes
        // were.
        MzDKServerAccess.loadCertificates(r);
        if (!r.isSuccess()) {
            Logger2.debug(TAG, "load certificates failed");
            hasFailure = true;

            result = SnbResultModel.newFailedInstance("load certificates failed");
        }

        // result stays null only when nothing above set it, for example when every OEM was
        // skipped with no target.
        if (result == null) {
            if (hasFailure) {
                result = SnbResultModel.newFailedInstance("");
            } else {
                result = SnbResultModel.newSuccessInstance("");
            }
        }

        // Does nothing when the target's result was already delivered.
        deliverResponseOnUiThread();
    }

}
