/*
 * Stand-in for the action layer of the Alipay "inside" SDK (com.alipay.android.phone.inside.service; not served by any
 * registry). The real SDK turns each operation model into an action that runs a plugin service. This stand-in starts
 * the framework (host context, the plugins that are in this build: barcode, scan, share token and the login plug-in) and runs the
 * operations those plugins serve (pay code, pay result, scan, share token) through ServiceExecutor, turning the service's answer
 * into the operation's result code. Every other operation has no service here: run gives null.
 */
package com.alipay.android.phone.inside.service;

import android.content.Context;
import android.os.Bundle;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.model.request.CreateCodeRequestModel;
import com.alipay.android.phone.inside.api.model.request.QueryPayModel;
import com.alipay.android.phone.inside.api.model.request.ScanCodeV2Model;
import com.alipay.android.phone.inside.api.model.sharetoken.JumpShareTokenModel;
import com.alipay.android.phone.inside.api.model.sharetoken.ShareTokenModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.code.GenerateCodeCode;
import com.alipay.android.phone.inside.api.result.code.QueryPayCode;
import com.alipay.android.phone.inside.api.result.code.ScanCodeV2;
import com.alipay.android.phone.inside.barcode.generate.CodeConfigManager;
import com.alipay.android.phone.inside.barcode.generate.model.ChannelPolicy;
import com.alipay.android.phone.inside.barcode.generate.model.CodeConfig;
import com.alipay.android.phone.inside.barcode.plugin.BarcodePlugin;
import com.alipay.android.phone.inside.api.result.sharetoken.JumpShareTokenCode;
import com.alipay.android.phone.inside.api.result.sharetoken.ShareTokenCode;
import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.scan.plugin.ScanPlugin;
import com.alipay.android.phone.inside.sharetoken.plugin.ShareTokenPlugin;
import com.alipay.user.mobile.external.LoginExternalPlugin;

import org.json.JSONObject;

public final class InsideServiceRouter {
    private static boolean sStarted;

    private InsideServiceRouter() {
    }

    static synchronized void start(Context context) {
        LauncherApplication.init(context);
        if (!sStarted) {
            ServiceExecutor.registerPlugin(new BarcodePlugin());
            ServiceExecutor.registerPlugin(new ScanPlugin());
            ServiceExecutor.registerPlugin(new ShareTokenPlugin());
            ServiceExecutor.registerPlugin(new LoginExternalPlugin());
            sStarted = true;
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends ResultCode> OperationResult<T> run(Context context, BaseModel<T> model) {
        start(context);
        if (model instanceof CreateCodeRequestModel) {
            return (OperationResult<T>) createCode(context, (CreateCodeRequestModel) model);
        }
        if (model instanceof QueryPayModel) {
            return (OperationResult<T>) queryPay((QueryPayModel) model);
        }
        if (model instanceof ScanCodeV2Model) {
            return (OperationResult<T>) scanCode((ScanCodeV2Model) model);
        }
        if (model instanceof ShareTokenModel) {
            return (OperationResult<T>) shareToken((ShareTokenModel) model);
        }
        if (model instanceof JumpShareTokenModel) {
            return (OperationResult<T>) jumpShareToken((JumpShareTokenModel) model);
        }
        return null;
    }

    /**
     * A pay code: SUCCESS with {payCode, channelFullName, logoUrl, channelTips} (the channel the policy picks), UNAUTH
     * from the service is AUTH_INVALID, anything else FAILED.
     */
    private static OperationResult<GenerateCodeCode> createCode(Context context, CreateCodeRequestModel model) {
        OperationResult<GenerateCodeCode> result = new OperationResult<>(GenerateCodeCode.FAILED, "GENERATE_CODE");
        try {
            JSONObject params = new JSONObject();
            params.put("policy", model.getPolicy());
            Bundle answer = (Bundle) ServiceExecutor.startServiceForResult(BarcodePlugin.SERVICE_GEN_CODE, params);
            String resultCode = answer != null ? answer.getString("resultCode") : null;
            if ("SUCCESS".equals(resultCode)) {
                Bundle barcode = answer.getBundle("barcode");
                JSONObject json = new JSONObject();
                json.put("payCode", barcode != null ? barcode.getString("payCode") : null);
                CodeConfig channel = CodeConfigManager.getInstance().getCodeConfig(context.getApplicationContext(),
                        ChannelPolicy.parse(model.getPolicy()));
                if (channel != null) {
                    json.put("channelFullName", channel.channelFullName);
                    json.put("logoUrl", channel.logoUrl);
                    json.put("channelTips", channel.channelTips);
                }
                result.setResult(json.toString());
                result.setCode(GenerateCodeCode.SUCCESS);
            } else if ("UNAUTH".equals(resultCode)) {
                result.setCode(GenerateCodeCode.AUTH_INVALID);
            }
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("barcode", "GenerateCodeEx", e);
        }
        return result;
    }

    /**
     * The payment of a pay code, as the gateway answers the query-code service: SUCCESS once the answer says success,
     * with its trade as the pay result {shopName, originAmount, realAmount, outBizNo}; FAILED (not paid yet) otherwise.
     */
    private static OperationResult<QueryPayCode> queryPay(QueryPayModel model) {
        OperationResult<QueryPayCode> result = new OperationResult<>(QueryPayCode.FAILED, "QUERY_PAY");
        Bundle params = new Bundle();
        params.putString("dynamicId", model.getPayCode());
        try {
            JSONObject answer = (JSONObject) ServiceExecutor.startServiceForResult(BarcodePlugin.SERVICE_QUERY_CODE, params);
            if (answer != null && answer.optBoolean("success", false)) {
                JSONObject json = new JSONObject();
                json.put("shopName", answer.optString("merchantName", null));
                json.put("originAmount", answer.optString("amount", null));
                json.put("realAmount", answer.optString("amount", null));
                json.put("outBizNo", answer.optString("tradeNo", null));
                result.setResult(json.toString());
                result.setCode(QueryPayCode.SUCCESS);
            }
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("barcode", "QueryPayEx", e);
        }
        return result;
    }

    /** Route of a scanned code: SUCCESS when the route answer says success, with the answer as the result. */
    private static OperationResult<ScanCodeV2> scanCode(ScanCodeV2Model model) {
        OperationResult<ScanCodeV2> result = new OperationResult<>(ScanCodeV2.FAILED, "SCAN_CODE_V2");
        Bundle params = new Bundle();
        params.putString("code", model.getCode());
        params.putString("codeType", model.getCodeType() != null ? model.getCodeType().name() : null);
        try {
            Bundle answer = (Bundle) ServiceExecutor.startServiceForResult(ScanPlugin.SCAN_CODE_SERVICE_V2, params);
            String route = answer != null ? answer.getString("result") : null;
            result.setResult(route);
            if (route != null && new JSONObject(route).optBoolean("success", false)) {
                result.setCode(ScanCodeV2.SUCCESS);
            }
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("scan", "ScanCodeV2Ex", e);
        }
        return result;
    }

    /** The share token in a text: SUCCESS with token, title, desc and icon when the text holds one. */
    private static OperationResult<ShareTokenCode> shareToken(ShareTokenModel model) {
        OperationResult<ShareTokenCode> result = new OperationResult<>(ShareTokenCode.FAILED, "SHARE_TOKEN");
        Bundle params = new Bundle();
        params.putString("content", model.getContent());
        try {
            Bundle answer = (Bundle) ServiceExecutor.startServiceForResult(ShareTokenPlugin.SERVICE_SHARETOKEN, params);
            if (answer != null && answer.getString("token") != null) {
                JSONObject json = new JSONObject();
                for (String key : answer.keySet()) {
                    json.put(key, answer.get(key));
                }
                result.setResult(json.toString());
                result.setCode(ShareTokenCode.SUCCESS);
            }
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("sharetoken", "ShareTokenEx", e);
        }
        return result;
    }

    /** Opens the link of the last share token: SUCCESS when the service started it. */
    private static OperationResult<JumpShareTokenCode> jumpShareToken(JumpShareTokenModel model) {
        OperationResult<JumpShareTokenCode> result = new OperationResult<>(JumpShareTokenCode.FAILED, "JUMP_SHARE_TOKEN");
        Bundle params = new Bundle();
        params.putString("token", model.getToken());
        try {
            Bundle answer = (Bundle) ServiceExecutor.startServiceForResult(ShareTokenPlugin.SERVICE_JUMPBYTOKEN, params);
            if (answer != null && answer.getBoolean("success", false)) {
                result.setCode(JumpShareTokenCode.SUCCESS);
            }
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("sharetoken", "JumpShareTokenEx", e);
        }
        return result;
    }
}
