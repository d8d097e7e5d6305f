package com.meizu.mznfcpay.carkey.job;

import android.text.TextUtils;

import analytics.AnalyticsBuilder;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.cardwallet.utils.CplcReader;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarKeyRecord;
import com.meizu.mznfcpay.carkey.utils.CarKeyAppletHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyServiceProxy;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.NfcStateHelper;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.dk.DigitalKeyManager;
import com.meizu.mznfcpay.event.CardDeleteEvent;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.util.CardEventNotifier;
import com.meizu.mznfcpay.util.DefaultCardManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger2;

import snowball.AppletManageRequest;

import com.meizu.mznfcpay.db.BaseCardItemStore;

/**
 * Deletes a car key by key id. It looks up the local CarKeyItem, waits up to five seconds for an
 * NFC state change when NFC is off, and sends a DELETE_KEY appletManage request through
 * mSnowballApiProxy. On success it posts a delete event, removes the row, refreshes default,
 * quick-pay and digital-key state as needed, and unbinds the key. On failure, server records
 * decide whether the row is marked with status 6. Every path except the missing-item early return
 * reports analytics, and each path ends in deliverResponse.
 */
public class BydNfcCarKeyDeleteJob extends AbsAppletManageJob {
    /**
     * Serves both as the category passed to the base class and as the request category.
     */
    private static final String CATEGORY_DELETE_KEY = "DELETE_KEY";
    public static final String TAG = "BydNfcCarKeyDeleteJob";
    private final String keyId;
    private final String deleteType;
    private final int brandId;
    private Map<String, String> params;
    /**
     * Monitor shared by the NFC listener callbacks, which notify it, and the wait in
     * doInBackground.
     */
    private final byte[] LOCK_NCF_CHECK = new byte[0];

    public BydNfcCarKeyDeleteJob(int brandId, String aid, String keyId,
                                 String deleteType, Map<String, String> params,
                                 JobCallback<SnbResultModel> callback) {
        super(aid, CATEGORY_DELETE_KEY, callback);
        // A null params map is replaced with an empty one, so getExtraInfo can call get without a
        // null check.
        if (params == null) {
            params = new HashMap<>();
        }
        this.deleteType = deleteType;
        this.brandId = brandId;
        this.params = params;
        this.keyId = keyId;
    }

    @Override
    public void doInBackground() throws Throwable {
        CarKeyItem carKeyItem = CarKeyUtils.findCarKeyItem(aid, keyId);
        // With no matching local item the job fails at once; nothing is sent to the server and no
        // analytics are reported.
        if (carKeyItem == null) {
            t = SnbResultModel.newFailedInstance("no such card");
            deliverResponse();
            return;
        }
        // Mock mode picks the result from the clock: an even millisecond count gives failure and
        // an odd one gives success. No NFC or server call is made.
        if (DebugFlags.useMockResult) {
            if (System.currentTimeMillis() % 2 == 0) {
                t = SnbResultModel.newFailedInstance("test failed");
            } else {
                t = SnbResultModel.newSuccessInstance("test success");
            }
        } else {
            boolean isNfcOpen = DeviceUtils.isNfcEnabled(MeizuPayApp.getAppContext());
            // When NFC is off, a listener is registered and the thread blocks until a successful
            // open or close callback or until 5000 ms pass. The request is sent either way.
            if (!isNfcOpen) {
                DeviceUtils.registerNfcListener(MeizuPayApp.getAppContext(), new NfcStateHelper.NfcStateListener() {
                    @Override
                    public void onCloseResult(boolean success) {
                        if (success) {
                            ThreadUtils.notifyLock(LOCK_NCF_CHECK);
                        }
                    }

                    @Override
                    public void onOpenResult(boolean success) {
                        if (success) {
                            ThreadUtils.notifyLock(LOCK_NCF_CHECK);
                        }
                    }
                });
                ThreadUtils.waitLock(LOCK_NCF_CHECK, 5000L, "wait nfc open");
            }
            // The item's own brand id, not the job's brandId, selects the aid, OEM id and brand
            // name for the request.
            int carKeyBrandId = carKeyItem.getBrandId();
            final String result = mSnowballApiProxy.appletManage(
                    AppletManageRequest.builder().setBstpCategory(53)
                            .setCategory(CATEGORY_DELETE_KEY)
                            .setInstanceId(CarKeyAppletHelper.getAid(carKeyBrandId))
                            .setKeyId(keyId)
                            .setCplc(CplcReader.readCplc(MeizuPayApp.getAppContext()))
                            .setOemId(CarKeyUtils.getBrandInfo(carKeyBrandId).getOemId())
                            .setModel(carKeyItem.getCarModel())
                            .setBrand(CarKeyUtils.getBrandInfo(carKeyBrandId).getBrandName())
                            .setKeyName(carKeyItem.getCardName())
                            .setDeleteType(deleteType)
                            .setToken(getToken()).setSnbToken(getToken()));
            Logger2.d(TAG, "doInBackground: DELETE_KEY, result = " + result);
            t = new Gson().fromJson(result, SnbResultModel.class);
            if (t == null) {
                t = SnbResultModel.newFailedInstance("empty result");
            }
            // The listener is unregistered only when this job registered it, which happened only
            // when NFC was off.
            if (!isNfcOpen) {
                DeviceUtils.unregisterNfcListener(MeizuPayApp.getAppContext());
            }
        }
        BaseCardItemStore dbhelper = new BaseCardItemStore(MeizuPayApp.getAppContext());
        // An empty server reply is turned into a failed result above, so t is never null here.
        if (t.isSuccess()) {
            CardDeleteEvent.postSuccess(carKeyItem.getCardType(), aid);
            dbhelper.delete(keyId);
            // The item was read before the row was deleted, so its default and quick-pay flags
            // still describe the removed key.
            if (carKeyItem.isDefaultCard()) {
                DefaultCardManager.getInstance().resetDefaultCard();
            }
            if (carKeyItem.isQuickPayCard()) {
                CardEventNotifier.notifyQuickPayCardChanged();
            }

            if (carKeyItem.supports3C()) {
                DigitalKeyManager.refreshDigitalKeys();
            }

            // Unbinding goes through the job's brandId, which can differ from the item's brand id
            // used for the request.
            CarKeyServiceProxy.getInstance(brandId).unbindCarKey(carKeyItem);
        } else {
            // In mock mode the key is marked failed here, and the server records below are still
            // checked, so the row may be written twice.
            if (DebugFlags.useMockResult) {
                markDeleteFailed(carKeyItem, dbhelper);
            }
            // An empty record list marks the key failed outright. Otherwise the first record with
            // this keyId decides and any later ones are ignored; with no match, the row stays
            // unchanged.
            List<CarKeyRecord> recordList = MzServerManager.getCarKeyRecords(new Result());
            if (!CollectionUtils.isEmpty(recordList)) {
                // only the matching server record with status 3 marks the key as delete-failed
                for (CarKeyRecord record : recordList) {
                    if (record != null && TextUtils.equals(record.getKeyId(), keyId)) {
                        if (record.getStatus() == 3) {
                            markDeleteFailed(carKeyItem, dbhelper);
                        }
                        break;
                    }
                }
            } else {
                markDeleteFailed(carKeyItem, dbhelper);
            }
        }
        // Analytics uses the job's brandId and runs for mock, real, successful and failed results
        // alike.
        AnalyticsBuilder.forBrand(brandId).deleteResult(t.isSuccess(), t.getResultMsg(), deleteType).report();
        deliverResponse();
    }

    /**
     * Sets card status 6 on the in-memory item and writes all of its values back to the row for
     * keyId.
     */
    private void markDeleteFailed(CarKeyItem carKeyItem, BaseCardItemStore dbhelper) {
        carKeyItem.setCardStatus(6);
        dbhelper.update(keyId, carKeyItem.toContentValues());
    }

    @Override
    public String getExtraInfo() {
        // Returns the extraInfo entry from params, or null when the caller gave none.
        return params.get("extraInfo");
    }

    @Override
    public SnbToken getSnbToken() {
        return null;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
