/*
 * Supplies the shared steps for issuing a bus card onto the secure element. It builds request
 * headers, an applet install request and a personalization request, and sends the two requests as
 * JSON through the wallet service provider from the SnowballManager singleton. initialize fills
 * aid with the CPLC from SEManager and result with a fixed phone number, and the request builders
 * and token read both. A subclass sets spId, operation, status and orderResponse, stores each
 * request with setAppletRequest or setPersoRequest, and then calls appletManage or onResult. Both
 * of those call back through a ResultCallback before they return.
 */
package com.meizu.tsmagent.buscard;

import android.content.Context;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.tsmagent.SnowballManager;
import com.meizu.tsmagent.buscard.common.ResultCallback;
import com.meizu.tsmagent.buscard.snbutils.GsonUtils;
import com.meizu.tsmagent.data.BaseCardOperation;
import com.meizu.tsmagent.data.result.BaseResult;
import com.meizu.tsmagent.data.snbdata.AppletManageReqParam;
import com.meizu.tsmagent.data.snbdata.GetOrdernoResponse;
import com.meizu.tsmagent.data.snbdata.PersoRequestParam;
import com.meizu.tsmagent.data.snbdata.SnbCardList;
import com.meizu.tsmagent.data.snbdata.TopupRequestParam;
import com.meizu.tsmagent.se.SEManager;
import com.elterix.business.common.IWalletServiceProvider;

import java.util.HashMap;

import org.json.JSONObject;

abstract class BaseBusCard extends BaseCardOperation {

    /**
     * Changed by addPrefix, so log lines written after that call carry the subclass prefix.
     */
    private String logTag = "BusCardSnb";
    /**
     * Sent both as the x-snbps-spid header and as sp_id inside the personalization token.
     */
    protected String spId = null;
    protected String openCardTitle = null;
    protected String ringStoredTitle = null;

    /**
     * Only its biz serial number is read, when createPersoRequest builds the token, so it must be
     * set before that call.
     */
    private GetOrdernoResponse orderResponse = null;

    protected HashMap<String, String> headers = null;
    private AppletManageReqParam appletRequest = null;
    private PersoRequestParam persoRequest = null;
    private TopupRequestParam topupRequest = null;

    private SnowballManager seManagerHelper;
    private IWalletServiceProvider walletProvider;

    /**
     * Does not call initialize; a subclass calls it once the fields that initialize reads are
     * ready.
     */
    public BaseBusCard(Context context) {
        super(context);
        seManagerHelper = SnowballManager.getInstance(this.context);
        walletProvider = seManagerHelper.getWalletServiceProvider();
        instanceId = "0000000000000000";
    }

    /**
     * initialize stores this value in aid, which becomes the x-snbps-cplc header and the token's
     * device_id.
     */
    public String getCplc() {
        String seType = null;
        return SEManager.getInstance(context, null).getCplc();
    }

    /**
     * Returns a fixed number; initialize stores it in result, and buildExtraInfo sends it as
     * mobnum.
     */
    public final String getPhoneNumber() {
        return "13000000000";
    }

    @Override
    protected final void addPrefix(String prefix) {
        logTag = prefix + logTag;
        super.addPrefix(prefix + "BusCardSnb:");
    }

    public final void setOrderResponse(GetOrdernoResponse orderResponse) {
        this.orderResponse = orderResponse;
    }

    protected final void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    protected final void setAppletRequest(AppletManageReqParam request) {
        this.appletRequest = request;
    }

    protected final void setPersoRequest(PersoRequestParam request) {
        this.persoRequest = request;
    }


    /**
     * getCplc must run before createHeaders, because the headers read aid; the headers hold spId
     * as it is at the moment of this call.
     */
    protected void initialize() {
        aid = getCplc();
        result = getPhoneNumber();
        setHeaders(createHeaders());
    }

    protected HashMap<String, String> createHeaders() {
        // This anonymous HashMap subclass runs its initializer right away, so header values are
        // copied when the map is built, and a null aid becomes an empty CPLC header.
        return new HashMap<String, String>() {

            {
                put("x-snbps-spid", spId);
                String cplc = new String();
                cplc = aid == null ? "" : aid;
                put("x-snbps-cplc", cplc);
            }
        };
    }


    /**
     * Takes instance_id from operation, and takes the extra info from status (the city code) and
     * result (the phone number).
     */
    protected AppletManageReqParam createAppletRequest() {
        AppletManageReqParam req = new AppletManageReqParam();
        req.setInstance_id(operation);
        req.setOperation("loadinstall");
        req.setExtraInfo(buildExtraInfo(status, result));
        return req;
    }

    /**
     * Carries the same fields as the applet request plus a token, whose biz serial number is read
     * from orderResponse here.
     */
    protected PersoRequestParam createPersoRequest() {
        PersoRequestParam req = new PersoRequestParam();
        req.setInstance_id(operation);
        req.setOperation("loadinstall");
        req.setExtraInfo(buildExtraInfo(status, result));
        req.setToken(buildToken(spId, orderResponse.getBiz_serial_no()));
        return req;
    }

    /**
     * Sends appletRequest, which must already be set through setAppletRequest, and calls the
     * callback exactly once before it returns. A reply whose result_code is missing or not an
     * integer makes parseInt throw, so it is reported like a provider exception: code -6000001
     * with a BaseResult text that carries the exception.
     */
    protected void appletManage(ResultCallback callback) {
        String requestParam = GsonUtils.toJson(appletRequest, true);
        if (Constants.D) {
            Log.d(logTag, "appletManage: requestParam = " + requestParam);
        }
        int resultCode;
        String output = "";
        try {
            output = walletProvider.appletManage(requestParam);
            JSONObject jsonObject = new JSONObject(output);
            resultCode = Integer.parseInt(jsonObject.optString("result_code"));
            Log.i(logTag, "appletManage: result = " + resultCode);
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = -6000001;
            BaseResult baseResult = new BaseResult();
            baseResult.setResult_code(resultCode + "");
            baseResult.setResult_msg("appletManage Exception: " + e.toString());
            output = baseResult.toString();
        }
        if (resultCode == 0) {
            callback.onResult(0, output);
        } else {
            callback.onResult(resultCode, output);
        }
    }

    @Override
    protected void onResult(ResultCallback callback) {
        Log.i(logTag, "person...");
        String requestParam = GsonUtils.toJson(persoRequest, true);
        if (Constants.D) {
            Log.d(logTag, "person: requestParam = " + requestParam);
        }

        int resultCode;
        String output = "";
        try {
            output = walletProvider.issueCard(requestParam);
            JSONObject jsonObject = new JSONObject(output);
            resultCode = Integer.parseInt(jsonObject.optString("result_code"));
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = ErrorCode.ERR_CODE_PERSON_EX;
            BaseResult baseResult = new BaseResult();
            baseResult.setResult_code(resultCode + "");
            baseResult.setResult_msg("person Exception: " + e.toString());
            output = baseResult.toString();
        }
        if (resultCode == 0) {
            Log.i(logTag, "person success, response = " + output);
            callback.onResult(0, output);
        } else {
            Log.w(logTag, "person failed, errorCode = " + resultCode);
            callback.onResult(resultCode, output);
        }
    }

    /**
     * For example, bizSerialNo "B1", aid "C1" and spId "P1" give
     * "biz_serial_no=B1&device_id=C1&sp_id=P1"; values are not escaped, and a null one appears as
     * "null".
     */
    private String buildToken(String spId, String bizSerialNo) {
        StringBuilder buffer = new StringBuilder()
                .append("biz_serial_no").append("=").append(bizSerialNo)
                .append("&").append("device_id").append("=").append(aid)
                .append("&").append("sp_id").append("=").append(spId);
        return buffer.toString();
    }

    /**
     * For example, city code "2" with the fixed number gives "city_code=2&mobnum=13000000000".
     */
    private String buildExtraInfo(String cityCode, String phoneNumber) {
        StringBuilder buffer = new StringBuilder()
                .append("city_code").append("=").append(cityCode)
                .append("&").append("mobnum").append("=").append(phoneNumber);
        return buffer.toString();
    }

    /**
     * Returns the install state of the applet whose id is in operation, which SnbCardList is built
     * from. The helper calls receive one-element arrays, and slot 0 of each is read afterwards as
     * a card list; the SNB list is also passed on to readSeData.
     */
    public String getSeInfo() {
        String[] snbCplc = new String[1];
        String[] noneSnbCplc = new String[1];

        String seType = null;
        seManagerHelper.fetchCardList(seType, snbCplc);
        seManagerHelper.readSeData(noneSnbCplc, snbCplc[0]);

        String specifyAidInstallState = "0";
        //卡列表都为空时，aid安装状态为"0"
        if (snbCplc[0] == null && noneSnbCplc[0] == null) {
            return specifyAidInstallState;
        }

        SnbCardList snbCardList = new SnbCardList(operation, snbCplc[0], noneSnbCplc[0]);
        specifyAidInstallState = snbCardList.getSpecifyAidInstallState();
        return specifyAidInstallState;
    }


}
