/*
 * Issues a door card applet onto the secure element. doInBackground first gets an AppInfo, either
 * from the server's preopen answer or, for a cloud copy, from the known app code and aid. It
 * copies the instance ID, the app code and, if missing, the card UID into the job's fields, then
 * creates the AMSD on the SE and calls the TSM issue operation only if that succeeds. appletManage
 * reads aid, appCode and getExtraInfo(), so these fields must be set first. Each branch of
 * doInBackground ends in deliverResponse, which attaches the AppInfo to the result before the base
 * class hands it on.
 */
package com.meizu.mznfcpay.entrancecard.job;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.crypto.ByteCodec;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.cardwallet.utils.HashUtils;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.entrancecard.settings.EntranceCardSettings;
import com.meizu.mznfcpay.entrancecard.model.AppInfo;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.tsmagent.se.SEManager;

/**
 * 开卡
 */
public class OpenCardJob extends AbsAppletManageJob {

    private static final String TAG = "OpenCardJob";
    private static final String CATEGORY_ISSUE = "createmifare";
    /**
     * Inputs for the preopen request; cardId and cardData also feed getExtraInfo, and cardId may
     * be filled in from the server's card UID.
     */
    private String userName;
    private String userId;
    private String cardId;
    private String cardData;
    /**
     * Set only once a usable AppInfo has passed the checks; on the failure paths it stays null,
     * and null is what deliverResponse attaches.
     */
    private AppInfo mAppInfo;
    /** The copied card's label and type, for a cloud copy. */
    protected String mCardLabel;
    protected String mCardType;

    public OpenCardJob(String userName, String userId, String cardId, String cardData, ResponseCallback<SnbResultModel> listener) {
        // aid starts empty and is replaced by the AppInfo instance ID during the run, so getTag
        // returns a different value afterwards.
        super("", CATEGORY_ISSUE, listener);
        this.userName = userName;
        this.userId = userId;
        this.cardId = cardId;
        this.cardData = cardData;
    }

    /**
     * A card the account held before (a cloud copy, see {@link #isCloudCardCopy()}): its instance
     * and app code are known, so no preopen is asked for. The account token is read again when
     * the job runs; the flag is the callers' form and has no use here.
     */
    public OpenCardJob(String aid, String userToken, String spOrderNumber, String appletCode, boolean flag,
                       ResponseCallback<SnbResultModel> listener) {
        super(aid, CATEGORY_ISSUE, listener);
        this.spOrderNumber = spOrderNumber;
        this.appCode = appletCode;
    }

    /** The TSM operation that issues a door card. */
    public static String getOtaOperation() {
        return CATEGORY_ISSUE;
    }

    /** A copy of a card from the account's cloud list rather than a newly opened one. */
    public boolean isCloudCardCopy() {
        // Returns false here, so doInBackground asks the server to preopen and requires all three
        // AppInfo fields; a subclass returning true builds AppInfo from the known appCode and aid
        // instead.
        return false;
    }

    /** Issues the applet on the SE through the TSM; the TSM's answer. */
    public String appletManage() {
        return mSnowballApiProxy.appletManage(CATEGORY_ISSUE, aid, mAccountId, spOrderNumber, appCode, getExtraInfo());
    }

    @Override
    public void doInBackground() throws Throwable {
        CardLog.log(this, "begin...");
        // 1. 请求uid APPCode
        AppInfo appInfo = isCloudCardCopy() ? AppInfo.obtain(appCode, aid)
                : MzServerManager.preopenEntranceCard(userName, userId, cardId);
        CardLog.log(this, "appInfo: " + appInfo);
        CardLog.log(this, "cardData: " + cardData);
        // A settings switch can force the failure path, so the callback gets the "No AppInfo"
        // result.
        if (EntranceCardSettings.shouldFailOpenCard()) {
            appInfo = null;
        }
        // && binds tighter than ||: a cloud copy only needs a non-null AppInfo, while a new card
        // also needs a non-empty instance ID, app code and card UID.
        if (appInfo != null && (isCloudCardCopy() || !TextUtils.isEmpty(appInfo.instanceID) && !TextUtils.isEmpty(appInfo.appCode) && !TextUtils.isEmpty(appInfo.cardUID))) {
            StatsTracker.trackCustomEvent("entr_id_info_upload");

            SnbResultModel resultModel;
            // These must be set before appletManage, which sends aid and appCode and reads cardId
            // through getExtraInfo.
            aid = appInfo.instanceID;
            appCode = appInfo.appCode;
            // A cardId from the caller wins; the server's UID is used only when none was given.
            if (TextUtils.isEmpty(cardId)) {
                cardId = appInfo.cardUID;
            }
            mAppInfo = appInfo;

            String snbSeState = "2";
            if ("0".equals(snbSeState)) {
                resultModel = SnbResultModel.newSuccessInstance("INSTALLED_ADN_PERSO");
            } else {
                SEManager seMan = SEManager.getInstance(MeizuPayApp.getAppContext(), null);
                String amsdResult = seMan.createSnbAmsd();
                resultModel = new Gson().fromJson(amsdResult, SnbResultModel.class);
                if (resultModel != null && resultModel.isSuccess()) {
                    CardLog.log(this, "create AMSD OK");
                    Logger.info("[NOT_INSTALLED] issue card start." + "token:" + mAccountId + "/spOrderNumber:" + spOrderNumber);
                    String issueResult = appletManage();
                    Logger.info("[NOT_INSTALLED] issue card result:" + issueResult);
                    resultModel = new Gson().fromJson(issueResult, SnbResultModel.class);
                    if (resultModel == null) {
                        Logger.info("[NOT_INSTALLED] issue card fail:" + issueResult);
                    } else if (!resultModel.isSuccess()) {
                        Logger.info("[NOT_INSTALLED] issue card fail:" + resultModel.getResultMsg());
                    }
                } else {
                    // The failed or unparsable AMSD answer becomes the result, and the issue call
                    // is skipped.
                    result = resultModel;
                    if (resultModel == null) {
                        Logger.info("[INSTALLED_NOT_PERSO] create AMSD fail:" + amsdResult);
                    } else if (!resultModel.isSuccess()) {
                        Logger.info("[INSTALLED_NOT_PERSO] create AMSD fail:" + resultModel.getResultMsg());
                    }
                    deliverResponse();
                    return;
                }
            }

            // resultModel is null when the issue answer does not parse; it is stored as is, and
            // deliverResponse then skips setExtData.
            result = resultModel;
            deliverResponse();
            CardLog.log(this, "end!!!");
        } else {
            result = SnbResultModel.newFailedInstance("No AppInfo");
            deliverResponse();
        }
    }

    @Override
    protected void deliverResponse() {
        // setExtData is skipped on a null result; the base call still runs.
        if (result != null) {
            result.setExtData(mAppInfo);
        }
        super.deliverResponse();
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken("");
    }

    @Override
    public String getExtraInfo() {
        // Without a card UID no extra info is sent at all, even when cardData is present.
        if (TextUtils.isEmpty(cardId)) {
            return null;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", cardId);
        if (!TextUtils.isEmpty(cardData)) {
            // The hex card dump is turned into bytes and re-encoded; the field itself is
            // overwritten with the encoded text.
            cardData = ByteCodec.encode(hexStringToByte(cardData));
            // Only a two-character "==" tail is cut; a single '=' stays.
            if (cardData.endsWith("==")) {
                cardData = cardData.substring(0, cardData.length() - 2);
            }
            jsonObject.addProperty("data", cardData);
            // The hash is taken over the trimmed encoded text, the same string sent as "data".
            jsonObject.addProperty("md5", HashUtils.hash(cardData));
        }
        return jsonObject.toString();
    }

    /**
     * Packs two hex digits per byte, high digit first: "1A" gives (1 << 4) | 10 = 26; with an odd
     * length such as "1A2" the last digit is dropped.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static byte toByte(char c) {
        // Only '0'-'9' and 'A'-'F' map to 0-15; any other character, lowercase included, gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    @Override
    public String getTag() {
        // Before the run, for a new card, this is just "OpenCardJob", because aid is still empty.
        return TAG + "" + aid;
    }
}
