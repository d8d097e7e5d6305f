/*
 * Removes a car key and its local state, choosing one of four paths from the stored item and
 * carKeyType. A local-only card succeeds at once. A service-managed key is unbound through
 * CarKeyServiceProxy. A key whose item supports3C is deleted through CCCCarKeyHelper with a timed
 * wait. Any other key is deleted through an applet management request. After the response is
 * delivered, a success with a known item posts a delete event, removes the database row and
 * refreshes default, quick-pay and digital key state. Every path except local cards reports its
 * outcome to analytics.
 */
package com.meizu.mznfcpay.carkey.job;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyServiceProxy;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.dk.DigitalKeyManager;
import com.meizu.mznfcpay.event.CardDeleteEvent;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.util.CardEventNotifier;
import com.meizu.mznfcpay.util.DefaultCardManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics.AnalyticsBuilder;
import applog.AppLogger;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.db.CardDao;
import cartype.CarKeyTypeUtils;
import log.Logger2;
import snowball.AppletManageRequest;

public class CarKeyDeleteJob extends AbsAppletManageJob {

    public static final String TAG = "CarKeyDeleteJob";

    /**
     * Category sent with the applet delete request and passed to the superclass.
     */
    private static final String CATEGORY_DELETE_APP = "delete_car_key";
    /**
     * Source label sent with the analytics report, set through from().
     */
    private String mFromWhere;

    private int brandId;
    private int carKeyType;

    /**
     * extra params
     * token
     * businessID
     * signData
     * extraInfo
     */
    private Map<String, String> params;
    private String fromWhere;

    /**
     * Used only as the remote revoke flag of the applet delete request; the other paths ignore it.
     * It stays false unless setRemoteRevokeFlag is called.
     */
    private boolean remoteRevokeFlag;

    /**
     * Delegates with a null map, which the full constructor replaces with an empty HashMap.
     */
    public CarKeyDeleteJob(int brandId,
                           int carKeyType,
                           String instanceID, String fromWhere,
                           JobCallback<SnbResultModel> jobCallback) {
        this(brandId, carKeyType, instanceID, fromWhere, null, jobCallback);
    }

    public CarKeyDeleteJob(int brandId,
                           int carKeyType,
                           String instanceID, String fromWhere,
                           Map<String, String> params,
                           JobCallback<SnbResultModel> jobCallback) {
        super(instanceID, CATEGORY_DELETE_APP, jobCallback);
        // A null map becomes an empty HashMap, so later params.get calls return null instead of
        // throwing.
        params = params == null ? new HashMap<>() : params;
        this.fromWhere = fromWhere;
        this.brandId = brandId;
        this.carKeyType = carKeyType;
        this.params = params;
    }

    @Override
    public void doInBackground() throws Throwable {
        boolean bLocalCard = false;
        // The item is looked up by the instance AID. A null item still lets the service-managed
        // path and the applet path run, but it skips the local cleanup after delivery.
        CarKeyItem item = (CarKeyItem) CardStore.getCardByAid(aid);
        if (null != item && item.isLocalCard()) {
            t = SnbResultModel.newSuccessInstance("Local Card");
            bLocalCard = true;
        } else if (CarKeyTypeUtils.isServiceManaged(carKeyType)
                || CarKeyTypeUtils.isServiceManagedShared(carKeyType)
        ) {
            // Service-managed keys succeed without a secure element or server delete here. The
            // state update and unbind run only when a stored item exists, and neither call changes
            // t.
            t = SnbResultModel.newSuccessInstance("");
            if (null != item) {
                CarKeyUtils.updateCarKeyState(brandId, item.getCarKeyType(), false);
                CarKeyServiceProxy.getInstance(brandId).unbindCarKey(item);
            }
        } else if (null != item && item.supports3C()) {
            t = SnbResultModel.newSuccessInstance("CCC Card");
            CarKeyItem finalItem = item;
            // Only brands that require a service unbind, and only items already authorized, are
            // unbound before the digital key is deleted.
            if (CarKeyUtils.requiresServiceUnbind(finalItem.getBrandId()) && finalItem.hasBeenAuthorized()) {
                CarKeyServiceProxy.getInstance(brandId).unbindCarKey(finalItem);
            }
            // The wait is given 15000 ms, and await below is passed FALSE as its fallback, so a
            // FALSE result marks this path as failed.
            final TimedAsyncWait<Boolean> ret = new TimedAsyncWait<>("CarKeyDeleteJob#3C", 15000L /* 15s */);
            ret.start(() -> CCCCarKeyHelper.deleteDigitalKey(finalItem.getCarKeyId(), new ResultCallback() {
                @Override
                public void onSuccess() {
                    ret.complete(Boolean.TRUE);
                }

                @Override
                public void onError(String errorCode) {
                    // An error still counts as success when the key list is readable and no longer
                    // contains this key id; a null list, or one that still holds the key,
                    // completes with FALSE.
                    List<String> teeOpenDeviceList = CCCCarKeyHelper.listKeyIds();
                    if (teeOpenDeviceList == null || teeOpenDeviceList.contains(finalItem.getCarKeyId())) {
                        ret.complete(Boolean.FALSE);
                        return;
                    } else {
                        ret.complete(Boolean.TRUE);
                    }
                    // Reached only after completing with TRUE. The key is gone from the list, so
                    // the row keyed by the virtual card reference id is removed here.
                    Logger2.warn(TAG, "deleteDigitalKey onError!! but listKeyId null");
                    CardDao store = new BaseCardItemStore(MeizuPayApp.getInstance());
                    store.deleteCard(finalItem.getVirtualCardRefId());
                }
            }));
            if (ret.await(Boolean.FALSE)) {
                t = SnbResultModel.newSuccessInstance("CCC Card");
            } else {
                t = SnbResultModel.newFailedInstance("CCC Card");
            }
        } else {
            String result =
                    mSnowballApiProxy
                            .appletManage(AppletManageRequest.builder()
                                    .setBstpCategory(53)
                                    .setCategory(CATEGORY_DELETE_APP)
                                    .setInstanceId(aid)
                                    .setSnbToken(getToken())
                                    .setRemoteRevoke(remoteRevokeFlag)
                                    .setToken(params.get("token"))
                                    .setBusinessId(params.get("businessID"))
                                    .setSignData(params.get("signData"))
                                    .setExtraInfo(getExtraInfo()));
            // The delete request above carries bstp category 53, the remote revoke flag, and the
            // token, businessID and signData entries from params.
            AppLogger.log("AppletManageJob finished, category = [" + CATEGORY_DELETE_APP + "], tag = [" + getTag() + "], result = [" + result + "]");
            t = new Gson().fromJson(result, SnbResultModel.class);
            // A null parse result becomes a failure, so t is non-null on every path when the
            // shared steps below read it.
            if (t == null) {
                t = SnbResultModel.newFailedInstance("");
            }
        }

        // The response is delivered before the local cleanup. Cleanup needs both a successful
        // result and a stored item, so a missing item skips it even on success.
        deliverResponse();
        // remove the local record of the deleted card
        if (t.isSuccess() && item != null) {
            CardDeleteEvent.postSuccess(item.getCardType(), aid);
            CardDao cardDao = new BaseCardItemStore(MeizuPayApp.getInstance());
            cardDao.deleteCard(aid);

            // The default and quick-pay flags are read from the item loaded before deletion, so
            // they still describe the removed card.
            if (item.isDefaultCard()) {
                DefaultCardManager.getInstance().resetDefaultCard();
            }

            if (item.isQuickPayCard()) {
                CardEventNotifier.notifyQuickPayCardChanged();
            }

            if (item.supports3C()) {
                DigitalKeyManager.refreshDigitalKeys();
            }
        }

        //上报云控埋点
        if (!bLocalCard) {
            // Local cards are left out of reporting; mFromWhere is null unless from() was called.
            AnalyticsBuilder.forBrand(brandId)
                    .deleteResult(t.isSuccess(), t.getResultMsg(), mFromWhere)
                    .report();
        }

    }

    @Override
    public String getExtraInfo() {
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

    /**
     * Fluent setter, so it can be chained after construction, before the job runs.
     */
    public CarKeyDeleteJob from(String fromWhere) {
        mFromWhere = fromWhere;
        return this;
    }

    public CarKeyDeleteJob setRemoteRevokeFlag(boolean state) {
        remoteRevokeFlag = state;
        return this;
    }
}
