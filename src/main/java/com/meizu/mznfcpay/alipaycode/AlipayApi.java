/*
 * Turns each Alipay operation into a request model from the com.alipay inside API, fills it from
 * the arguments and from AlipayConstants2, and hands it to startAction or startActionAppContext,
 * inherited from AlipayServiceBase. Whatever that call returns is wrapped in the matching result
 * class, so callers get a typed result such as PayCodeResult or QueryPayResult. Every method
 * builds a fresh model, so the class keeps no per-call state of its own. In the shown code,
 * AlipayService calls these methods from its handler thread and PaymentTracker calls them from its
 * worker threads.
 */
package com.meizu.mznfcpay.alipaycode;

import android.content.Context;

import com.alipay.android.phone.inside.api.model.account.AccountLogoutModel;
import com.alipay.android.phone.inside.api.model.account.CheckAccountUniformityModel;
import com.alipay.android.phone.inside.api.model.request.AuthRequestModel;
import com.alipay.android.phone.inside.api.model.request.CreateCodeRequestModel;
import com.alipay.android.phone.inside.api.model.request.LoginOutModel;
import com.alipay.android.phone.inside.api.model.request.PreCheckModel;
import com.alipay.android.phone.inside.api.model.request.PushRequestModel;
import com.alipay.android.phone.inside.api.model.request.QueryPayModel;
import com.alipay.android.phone.inside.api.model.request.ScanCodeV2Model;
import com.alipay.android.phone.inside.api.model.request.SwitchChannelModel;
import com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum;
import com.alipay.android.phone.inside.api.model.sharetoken.JumpShareTokenModel;
import com.alipay.android.phone.inside.api.model.sharetoken.ShareTokenModel;
import com.meizu.mznfcpay.alipaycode.config.AlipayConstants2;
import com.meizu.mznfcpay.alipaycode.result.AccountLogoutOpResult;
import com.meizu.mznfcpay.alipaycode.result.AuthResult;
import com.meizu.mznfcpay.alipaycode.result.BaseResult2;
import com.meizu.mznfcpay.alipaycode.result.CheckAccountUniformityOpResult;
import com.meizu.mznfcpay.alipaycode.result.JumpShareTokenResult;
import com.meizu.mznfcpay.alipaycode.result.LogoutResult;
import com.meizu.mznfcpay.alipaycode.result.PayCodeResult;
import com.meizu.mznfcpay.alipaycode.result.PreCheckResult;
import com.meizu.mznfcpay.alipaycode.result.PushResult;
import com.meizu.mznfcpay.alipaycode.result.QueryPayResult;
import com.meizu.mznfcpay.alipaycode.result.ScanCodeResult;
import com.meizu.mznfcpay.alipaycode.result.ShareTokenResult;
import com.meizu.mznfcpay.alipaycode.result.SwitchChannelResult;
import com.meizu.mznfcpay.env.AlipayServiceBase;

import java.util.List;

public class AlipayApi extends AlipayServiceBase {

    /**
     * The context goes only to the base class; the methods below get their device id through the
     * base class's getAppContext().
     */
    public AlipayApi(Context context) {
        super(context);
    }

    /**
     * Declared as BaseResult2, so callers must cast to reach PreCheckResult members; the device id
     * comes from getAppContext(), whereas auth takes it from its caller.
     */
    public BaseResult2 preCheck() {
        PreCheckModel preCheckModel = new PreCheckModel();
        preCheckModel.setPushDeviceId(AlipayConstants2.getDeviceId(getAppContext()));
        preCheckModel.setAppKey(AlipayConstants2.getPlaceholder());
        // The trojan flag is filled from AlipayConstants2.isDebugMode() and the prison-break flag
        // from isOfflineMode(), the same pairing used in auth, createCode, scanCode and
        // pushRequest.
        preCheckModel.setTrojan(AlipayConstants2.isDebugMode());
        preCheckModel.setPrisonBreak(AlipayConstants2.isOfflineMode());
        return new PreCheckResult(startActionAppContext(preCheckModel));
    }

    /**
     * Both the device id and the auth payload come from the caller; AlipayService passes the id
     * from AlipayConstants2.getDeviceId and the signed data its server returns.
     */
    public AuthResult auth(String deviceId, String authData) {
        AuthRequestModel authRequestModel = new AuthRequestModel();
        authRequestModel.setAuthBizData(authData);
        authRequestModel.setPushDeviceId(deviceId);
        authRequestModel.setTrojan(AlipayConstants2.isDebugMode());
        authRequestModel.setPrisonBreak(AlipayConstants2.isOfflineMode());
        authRequestModel.setAppKey(AlipayConstants2.getPlaceholder());
        return new AuthResult(startAction(authRequestModel));
    }

    public PayCodeResult createCode(boolean defaultPayWay) {
        CreateCodeRequestModel createCodeRequestModel = new CreateCodeRequestModel();
        createCodeRequestModel.setTrojan(AlipayConstants2.isDebugMode());
        createCodeRequestModel.setPrisonBreak(AlipayConstants2.isOfflineMode());
        createCodeRequestModel.setPushDeviceId(AlipayConstants2.getDeviceId(getAppContext()));
        createCodeRequestModel.setAppKey(AlipayConstants2.getPlaceholder());
        // true selects the "default" policy and false selects "lastSelect", so createCode(false)
        // asks for the payment method chosen last time.
        createCodeRequestModel.setPolicy(defaultPayWay ? "default" : "lastSelect");
        return new PayCodeResult(startActionAppContext(createCodeRequestModel));
    }

    public BaseResult2 loginOut() {
        // An empty model with no flags or keys, as also sent for account logout, the account
        // uniformity check and channel switching.
        LoginOutModel loginOutModel = new LoginOutModel();
        return new LogoutResult(startActionAppContext(loginOutModel));
    }

    public BaseResult2 accountLogout() {
        AccountLogoutModel accountLogoutModel = new AccountLogoutModel();
        return new AccountLogoutOpResult(startActionAppContext(accountLogoutModel));
    }

    public BaseResult2 jumpShareToken(String token) {
        JumpShareTokenModel jumpShareTokenModel = new JumpShareTokenModel();
        // The token is passed to the model unchanged; AlipayService filters out empty tokens
        // before posting.
        jumpShareTokenModel.setToken(token);
        return new JumpShareTokenResult(startActionAppContext(jumpShareTokenModel));
    }

    public BaseResult2 checkAccountUniformity() {
        CheckAccountUniformityModel checkAccountUniformityModel = new CheckAccountUniformityModel();
        return new CheckAccountUniformityOpResult(startActionAppContext(checkAccountUniformityModel));
    }

    public BaseResult2 scanCode(String codeStr, boolean qrCode) {
        ScanCodeV2Model scanCodeModel = new ScanCodeV2Model();
        scanCodeModel.setCode(codeStr);
        // qrCode=true maps to CodeTypeEnum.QRCODE, and false maps to BARCODE.
        scanCodeModel.setCodeType(qrCode ? CodeTypeEnum.QRCODE : CodeTypeEnum.BARCODE);
        scanCodeModel.setTrojan(AlipayConstants2.isDebugMode());
        scanCodeModel.setPrisonBreak(AlipayConstants2.isOfflineMode());
        // Inside mode is always on for scans, whatever the caller passes.
        scanCodeModel.setUseInsideMode(true);
        return new ScanCodeResult(startAction(scanCodeModel));
    }

    public PushResult pushRequest(String payCode, List<String> dynamicIds) {
        PushRequestModel pushRequestModel = new PushRequestModel();
        // payCode becomes the push context and dynamicIds is passed as given, so PaymentTracker
        // sends every code it has issued since tracking started; unlike the other flagged
        // requests, no app key or device id is set here.
        pushRequestModel.setPushContext(payCode);
        pushRequestModel.setDynamicIds(dynamicIds);
        pushRequestModel.setAppName(AlipayConstants2.getEnvironment());
        pushRequestModel.setTrojan(AlipayConstants2.isDebugMode());
        pushRequestModel.setPrisonBreak(AlipayConstants2.isOfflineMode());
        return new PushResult(startActionAppContext(pushRequestModel));
    }

    public QueryPayResult queryPay(String payCode) {
        QueryPayModel queryPayModel = new QueryPayModel();
        // Carries only the pay code and the environment name; PaymentTracker polls this and
        // branches on isSuccess() and isAuthInvalid() of the result.
        queryPayModel.setPayCode(payCode);
        queryPayModel.setAppName(AlipayConstants2.getEnvironment());
        return new QueryPayResult(startAction(queryPayModel));
    }

    public BaseResult2 switchChannel() {
        SwitchChannelModel switchChannelModel = new SwitchChannelModel();
        return new SwitchChannelResult(startAction(switchChannelModel));
    }

    public BaseResult2 getShareToken(String content) {
        ShareTokenModel shareTokenModel = new ShareTokenModel();
        // The content is passed unchanged; AlipayService.shareToken rejects null or empty values
        // before they get here.
        shareTokenModel.setContent(content);
        return new ShareTokenResult(startActionAppContext(shareTokenModel));
    }
}
