/*
 * Creates the car-key applet for CardAids.CAR_KEY_LYNKCO_NFC on the secure element and saves a
 * matching card row in the local store. doInBackground either reuses an applet that is already
 * installed or asks SEManager.appletManage to create it. It then calls createBCinDb, which builds
 * and saves the row and refreshes default-card and car-key status. The outcome is stored in t and
 * returned through deliverResponse.
 */
package com.meizu.mznfcpay.carkey.job;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.nfcCarKey.CardsUpdateListener;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyModelUpdater;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.carkey.utils.CarKeyStatusRefresher;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

import log.Logger2;

import com.meizu.mznfcpay.db.BaseCardItemStore;

/**
 * 申请车钥匙
 */
public class BlankNfcCarKeyCreateJob extends AbsAppletManageJob {
    private static final String TAG = "BlankNfcCarKeyCreateJob";
    private final String model;
    private final int brandId;

    public BlankNfcCarKeyCreateJob(int brandId, String model, JobCallback<SnbResultModel> callback) {
        super(CardAids.CAR_KEY_LYNKCO_NFC, "", callback);
        this.brandId = brandId;
        this.model = model;
    }

    @Override
    public void doInBackground() throws Throwable {
        // When the applet is already installed, no create request is sent: the row is written with
        // activate true and a success result is reported.
        if (SEManager.getInstance().isAppInstalled(aid) == 1) {
            createBCinDb(true);
            t = SnbResultModel.newSuccessInstance("success");
        } else {
            JsonObject requestJson = new JsonObject();
            requestJson.addProperty("operation", "createLynkcoNfcBC");
            requestJson.addProperty("instance_id", aid);
            String result = SEManager.getInstance().appletManage(true, requestJson.toString());
            Logger2.d(TAG, "doInBackground: result = " + result);
            // Gson gives null for an empty reply. A null or failed model skips the database write
            // but is still delivered as t.
            SnbResultModel resultModel = new Gson().fromJson(result, SnbResultModel.class);
            if (resultModel != null && resultModel.isSuccess()) {
                createBCinDb(false);
            }
            t = resultModel;
        }
        // This check runs on both paths, after the row (if any) has been written.
        if (SEManager.getInstance().isContactlessActivated(aid) == 1) {
            CardsUpdateListener.setActivated(false);
        }
        deliverResponse();
    }

    /**
     * activate is passed through CardsUpdateListener.shouldActivate. A true answer stores card
     * status 1 and car-key status 1; otherwise card status 28 is stored and the car-key status is
     * left as create set it.
     */
    private void createBCinDb(boolean activate) {
        Logger2.d(TAG, "createBCinDb: brand = " + brandId + ", model = " + model);
        //生成数据库数据
        SnbSeCardInfo.ExtraInfo extraInfo = new SnbSeCardInfo.ExtraInfo();
        extraInfo.instanceID = aid;
        extraInfo.token = getToken();
        extraInfo.cardType = brandId;
        CarKeyItem dbCard = CarKeyModelUpdater.create(MeizuPayApp.getAppContext(), brandId, aid, getToken(), extraInfo);
        // The name comes from getCarModelName with type 2 plus a car-key suffix, and the key type
        // is set to the same value, 2.
        dbCard.setCardName(CarKeyUtils.getCarModelName(brandId, model, 2, "") + " 车钥匙");
        dbCard.setCarKeyType(2);
        dbCard.setCarModel(model);
        // The icon lookup reads the vehicle color from the freshly created item, so it has to
        // follow CarKeyModelUpdater.create.
        dbCard.setMzCardIconUrl(CarKeyUtils.getCarIconUrl(brandId, model, dbCard.getVehicleColor()));
        if (CardsUpdateListener.shouldActivate(activate)) {
            dbCard.setCardStatus(1);
            dbCard.setCarKeyStatus(1);
        } else {
            dbCard.setCardStatus(28);
        }

        BaseCardItemStore dbhelper = new BaseCardItemStore(MeizuPayApp.getAppContext());
        dbhelper.save(dbCard);
        // Both refreshes run after the save, so they can see the new row.
        DefaultCardManager.getInstance().refreshDefaultCard(true);
        CarKeyStatusRefresher.refresh();
    }

    @Override
    public String getExtraInfo() {
        // This job supplies no extra info and no SNB token to the base class.
        return null;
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
