/*
 * Issues a car key into the secure element for one brand id and records it locally. doInBackground
 * runs in a fixed order. It loads the cap if needed, then installs the applet instance when the
 * card AID is not reported as installed. It then sends a personalization request through
 * mSnowballApiProxy, and only after that succeeds does it write a CarKeyItem through
 * createCarkeyInDb. Each stage stores its parsed SnbResultModel in the inherited field t, and a
 * failed stage ends through markFailedAndExit, which delivers once and returns. The params map
 * supplies keyId, vin, model, name and color to both the requests and the stored record.
 */
package com.meizu.mznfcpay.carkey.job;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.cardwallet.utils.CplcStore;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.carkey.VehicleBrand;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarKeyRecord;
import com.meizu.mznfcpay.carkey.utils.CarKeyAppletHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.constant.CarKeyConstants;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

import java.util.List;
import java.util.Map;

import applog.AppLogger;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.db.CardDao;
import log.Logger2;
import snowball.AppletManageRequest;

public class BydNfcCarKeyOpenJob extends AbsAppletManageJob {

    private static final String TAG = "BydNfcCarKeyOpenJob";

    /**
     * Sent as the category of the personalization request and passed to the superclass, whose
     * instance id is given as empty; aid is assigned at the start of doInBackground instead.
     */
    private static final String CATEGORY_PERSONALIZED = "PERSONALIZED";

    private int brandId;

    /**
     * extra params
     * keyId
     * vin
     * model
     * name
     * color
     * extraInfo
     */
    private Map<String, String> params;

    /**
     * Used only by createCarkeyInDb to save the resulting card item.
     */
    private BaseCardItemStore mCardDao;

    /**
     * brandId selects the AIDs, OEM id, brand name and icon used later. params must be non-null
     * because both doInBackground and createCarkeyInDb call get on it directly.
     */
    public BydNfcCarKeyOpenJob(int brandId, Map<String, String> params, JobCallback<SnbResultModel> jobCallback) {
        super("", CATEGORY_PERSONALIZED, jobCallback);
        this.brandId = brandId;
        this.params = params;
        mCardDao = new BaseCardItemStore(MeizuPayApp.getInstance());
    }

    /**
     * Ends a failed run. When no stage produced a result, a generic failure message is used;
     * otherwise t is rebuilt as a failed instance that keeps its resultCode and message. The
     * callback therefore receives a failed model, and it is delivered exactly once here, so
     * callers must return right after.
     */
    private void markFailedAndExit() {
        if (t == null) {
            t = SnbResultModel.newFailedInstance("fail to issue card");
        }
        AppLogger.log(t.getResultMsg());
        t = SnbResultModel.newFailedInstance(t.resultCode, t.getResultMsg());
        deliverResponse();
    }

    @Override
    public void doInBackground() throws Throwable {
        //1. get AID by brandId
        aid = CarKeyAppletHelper.getInstanceAid(brandId);

        // Debug switch: skips every secure element and server call, reports success and still
        // writes the local record through createCarkeyInDb.
        if (DebugFlags.MOCK_BYD_CAR_KEY_OPEN) {
            t = SnbResultModel.newSuccessInstance("test success");
            createCarkeyInDb();
            deliverResponse();
            return;
        }

        // The same JsonObject is reused for the install request below; addProperty replaces the
        // operation and instance_id keys set here, and the other keys are added on top.
        JsonObject jsonObject = new JsonObject();
        SnbResultModel snbResultModel;
        // load the cap if it is not loaded yet
        if (!CarKeyAppletHelper.isCapLoaded()) {
            jsonObject.addProperty("operation", "loadBydNfcDkCap");
            jsonObject.addProperty("instance_id", CardAids.BYD_CAP);

            // A null or empty reply makes Gson's fromJson return null, which the check below
            // treats as a failure.
            String loadCapResult = SEManager.getInstance().appletManage(true, jsonObject.toString());
            Logger2.info(TAG, "doInBackground: load cap result = " + loadCapResult);
            snbResultModel = new Gson().fromJson(loadCapResult, SnbResultModel.class);
        } else {
            // An already loaded cap counts as a successful load, so the flow goes on to the
            // install check.
            snbResultModel = SnbResultModel.newSuccessInstance("load cap success");
        }

        t = snbResultModel;

        if (t == null || !t.isSuccess()) {
            Logger2.info(TAG, "doInBackground: load cap failed");
            markFailedAndExit();
            return;
        }

        // Its OEM id and brand name feed both the install request and the personalization request.
        VehicleBrand vehicleBrand = CarKeyUtils.getVehicleBrand(brandId);

        String cplc = CplcStore.getCplc(MeizuPayApp.getInstance());

        // When no name is passed, a default is built from the brand, the model, the constant 2 and
        // the vin through the person_center_virtual_card_format string. createCarkeyInDb repeats
        // the same derivation, so the stored name matches the one sent.
        String model = params.get("model");
        String name = params.get("name");
        if (TextUtils.isEmpty(name)) {
            String suffix = CarKeyUtils.getKeyNameSuffix(brandId, model, 2, params.get("vin"));
            name = MeizuPayApp.getInstance().getString(R.string.person_center_virtual_card_format, suffix);
        }
        String keyId = params.get("keyId");
        String vin = params.get("vin");

        // Step 1: install applet if applet not exist
        if (t.isSuccess() && SEManager.getInstance().isAppInstalled(CarKeyAppletHelper.getCardAid(brandId)) != 1) {
            jsonObject.addProperty("operation", CarKeyAppletHelper.getInstallOperation(brandId));
            jsonObject.addProperty("instance_id", aid);
            jsonObject.addProperty("vehicleOmeId", vehicleBrand.getOemId());
            jsonObject.addProperty("cplc", cplc);
            jsonObject.addProperty("model", model);
            jsonObject.addProperty("brand", vehicleBrand.getBrandName());
            jsonObject.addProperty("keyName", name);
            jsonObject.addProperty("keyId", keyId);
            jsonObject.addProperty("vin", vin);

            String installResult = SEManager.getInstance().appletManage(true, jsonObject.toString());
            Logger2.info(TAG, "doInBackground: install applet result = " + installResult);
            snbResultModel = new Gson().fromJson(installResult, SnbResultModel.class);
        }
        t = snbResultModel;

        if (t == null || !t.isSuccess()) {
            Logger2.info(TAG, "doInBackground: install applet failed");
            markFailedAndExit();
            return;
        }

        // Step 2: perso applet
        String result = mSnowballApiProxy
                .appletManage(AppletManageRequest.builder()
                        .setBstpCategory(53)
                        .setCategory(CATEGORY_PERSONALIZED)
                        .setInstanceId(aid)
                        .setSnbToken(getToken())
                        .setToken(getToken())
                        .setVin(vin)
                        .setKeyId(keyId)
                        .setModel(model)
                        .setBrand(vehicleBrand.getBrandName())
                        .setKeyName(name)
                        .setCplc(cplc)
                        .setOemId(vehicleBrand.getOemId()));
        // The personalization request above sends getToken() as both the snb token and the token,
        // together with bstp category 53 and the same vin, keyId, model, name, cplc and OEM id as
        // the install step.
        Logger2.info(TAG, "doInBackground: PERSONALIZED result = " + result);
        snbResultModel = new Gson().fromJson(result, SnbResultModel.class);
        t = snbResultModel;

        if (t == null || !t.isSuccess()) {
            Logger2.info(TAG, "doInBackground: PERSONALIZED failed");
            // A personalization failure replaces the server's code with ERROR_CARD_PERSON_FAILED;
            // markFailedAndExit then keeps that code and its description in the failed result it
            // delivers.
            CarKeyConstants.ResultStatus status = CarKeyConstants.ResultStatus.ERROR_CARD_PERSON_FAILED;
            t = SnbResultModel.newFailedInstance(status.codeStr(), status.getDesp());
            // markFailedAndExit already delivers, so this path returns before the deliverResponse
            // below.
            markFailedAndExit();
            return;
        } else {
            // Step 3: save carkey info
            createCarkeyInDb();
        }

        // Reached only after personalization succeeded and the record was saved, so the success
        // response goes out after the database write.
        deliverResponse();
    }

    /**
     * Builds or updates the local CarKeyItem for the issued key. keyIndex comes from the server's
     * car key records: the first non-null record whose keyId equals the param is used. If the list
     * is empty as judged by CollectionUtils.isEmpty, or no record matches, the index stays 0. An
     * existing item found by card AID and keyId is updated in place instead of a new one being
     * created.
     */
    private void createCarkeyInDb() {
        String cardAid = CarKeyAppletHelper.getCardAid(brandId);
        String keyId = params.getOrDefault("keyId", "");
        // 使用byd可信车钥匙生成，取后台keyIndex
        List<CarKeyRecord> carKeyRecords = MzServerManager.getCarKeyRecords(new Result());
        int keyIndex = 0;
        if (!CollectionUtils.isEmpty(carKeyRecords)) {
            for (CarKeyRecord carKeyRecord : carKeyRecords) {
                if (carKeyRecord != null &&
                        TextUtils.equals(carKeyRecord.getKeyId(), keyId)) {
                    keyIndex = carKeyRecord.getKeyIndex();
                    break;
                }
            }
        }
        // reuse the stored record for this key if one exists
        CarKeyItem cardItem = CarKeyUtils.findCarKeyItem(cardAid, keyId);
        if (cardItem == null) {
            cardItem = new CarKeyItem(brandId);
        }

        String name = params.get("name");
        String model = params.get("model");

        if (TextUtils.isEmpty(name)) {
            String suffix = CarKeyUtils.getKeyNameSuffix(brandId, model, 2, params.get("vin"));
            name = MeizuPayApp.getInstance().getString(R.string.person_center_virtual_card_format, suffix);
        }
        // keyId is written to the car key id, the card id and the virtual card reference id alike,
        // so lookups by any of them reach this record.
        cardItem.setCardName(name);
        cardItem.setVehicleColor(params.get("color"));
        cardItem.setCardAid(cardAid);
        cardItem.setVin(params.get("vin"));
        cardItem.setCarKeyId(keyId);
        cardItem.setCardId(keyId);
        cardItem.setCarModel(model);
        cardItem.setVirtualCardRefId(keyId);
        // The status values are fixed constants written for every key this method saves, including
        // the mock path.
        cardItem.setActivateStatus(2);
        cardItem.setCardStatus(1);
        cardItem.setCarKeyStatus(1);
        cardItem.setCarKeyType(2);
        cardItem.setKeyIndex(keyIndex);
        // The icon URL is derived from the item's brand, model and color, so it must be computed
        // after those setters run.
        String cardIconUrl = CarKeyUtils.getCardIconUrl(cardItem.getBrandId(), cardItem.getCarModel(), cardItem.getVehicleColor());
        cardItem.setMzCardIconUrl(cardIconUrl);
        mCardDao.save(cardItem);
    }

    @Override
    public String getExtraInfo() {
        // Returns the extraInfo entry from params, or null when it is absent.
        return params.get("extraInfo");
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken("");
    }

    @Override
    public String getTag() {
        // The tag includes the instance AID, which is meaningful only once doInBackground has
        // assigned aid.
        return TAG + "-" + aid;
    }
}
