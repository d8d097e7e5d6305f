/*
 * Wraps the electronic ID server endpoints as static calls, one per endpoint, with no fields, so
 * calls share nothing but the Result a caller passes in. Each call builds a request with
 * newRequest from a URLConfig endpoint and adds form parameters. It runs the request through
 * execute with a JsonResponseParser (or executeRaw in one case) and parses the JSON string with
 * Gson into an SnbResultModel. It copies the server's code and message into the Result and returns
 * the typed data object, a boolean or a string. Any exception thrown inside the try is logged and
 * turned into a null or false return.
 */
package com.meizu.mznfcpay.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.business.config.URLConfig;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.eid.model.EIDCheckResult;
import com.meizu.mznfcpay.eid.model.EIDExpireCheckResult;
import com.meizu.mznfcpay.eid.model.EIDInstalledResult;
import com.meizu.mznfcpay.eid.model.EIDOpenPhase1Result;
import com.meizu.mznfcpay.eid.model.EIDOpenPhase2Result;

import parser.JsonResponseParser;
import log.Logger2;

/**
 * 提供访问电子ID服务相关Server
 */
public class MzEidServerAccess extends BaseServerAccess {

    /**
     * 通知pass服务端激活EID
     *
     * @param data             待传输的业务数据包入参
     * @param optionalResult
     * @return 是否调用成功
     */
    public static boolean eidPassVerify(EidUploadParams data, Result... optionalResult) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_EID_PASS_VERIFY);
        // Only the first optional Result is used; when the caller passes none, null is handed on
        // to execute and applyResult.
        Result result = optionalResult != null && optionalResult.length > 0 ? optionalResult[0] : null;
        builder.addParam("data", data.data);
        builder.addParam("signData", data.signData);
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            // The anonymous TypeToken keeps the generic argument, so Gson reads the data object as
            // a String rather than as an untyped map.
            SnbResultModel<String> model = new Gson().fromJson(responseStr, new TypeToken<SnbResultModel<String>>() {
            }.getType());
            if (null != model) { // code和msg 赋值result
                applyResult(result, model);
                // Returns true only when the data object equals the exact string "true"; a
                // successful response carrying "TRUE" or no data still yields false.
                return "true".equals(model.getDataObj());
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "eidPassVerify() err: " + e.getMessage());
        }
        // Reached when Gson yields a null model, for example on an empty response, or after any
        // exception in the try block.
        return false;
    }

    /**
     * 查询本设备绑定的本手机实名制EID信息
     *
     * @return
     */
    public static EIDInstalledResult getInstalledEid(Result result, String accessToken) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_GET);
        // 提供accessToken时放入请求头，并按原始响应读取
        if (accessToken != null) {
            builder.addHeader("recover-pwd", accessToken);
        }
        try {
            // A supplied token switches to executeRaw, which skips the JsonResponseParser; both
            // branches pass the same true flag and Result, and the string goes into the same Gson
            // parse.
            String responseStr = (accessToken != null) ? executeRaw(builder, true, result) :
                    execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel<EIDInstalledResult> model =
                    new Gson().fromJson(responseStr, new TypeToken<SnbResultModel<EIDInstalledResult>>() {
                    }.getType());
            // The server's success flag, code and message overwrite whatever execute may already
            // have put into result.
            if (null != model) { // code和msg 赋值result
                Result.setSuccess(result, model.isSuccess());
                Result.setErrCode(result, model.resultCode);
                Result.setMessage(result, model.getResultMsg());
                return model.getDataObj();
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "getInstalledEid() err: " + e.getMessage());
            // 网络错误 失败result消息
            Result.setMessageIfNull(result, TextUtils.isEmpty(e.getMessage()) ? "未知错误" : e.getMessage());
        }
        // Null means either no model or an exception; the caller tells them apart only through
        // result.
        return null;
    }

    /**
     * 预检待开通用户信息
     *
     * @return
     */
    public static EIDCheckResult precheck(String requestIdPack, Result result) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_CHECK);
        // The caller's request id pack is sent unchanged under the "request_id" form key.
        builder.addParam("request_id", requestIdPack);
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel<EIDCheckResult> model =
                    new Gson().fromJson(responseStr, new TypeToken<SnbResultModel<EIDCheckResult>>() {
                    }.getType());
            if (null != model) { // code和msg 赋值result
                // Same field copy as in getInstalledEid: the server's success flag, code and
                // message replace what execute may have set.
                Result.setSuccess(result, model.isSuccess());
                Result.setErrCode(result, model.resultCode);
                Result.setMessage(result, model.getResultMsg());
                return model.getDataObj();
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "precheck() err: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取二维码对象
     *
     * @param data
     * @return
     */
    public static String getEidQrData(final EidUploadParams data, Result... optionalResult) {
        Result result = optionalResult != null && optionalResult.length > 0 ? optionalResult[0] : null;
        // A failure Result stands in when the caller gave none, so fetchEidQr always has an object
        // to write into and getData below is never called on null.
        if (result == null) {
            result = Result.newFailure();
        }
        // 直接返回数据，不做缓存
        fetchEidQr(result);
        // The QR payload is whatever fetchEidQr stored through setData. If the request threw
        // before that point, this returns the data the Result already held, which for a fresh
        // failure Result comes from Result.newFailure. The cast assumes the stored value is a
        // String.
        return (String) result.getData();
    }

    /**
     * 请求服务端生成并获取二维码内容
     *
     * @param result
     */
    public static void fetchEidQr(Result result) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_GET_QR);
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            // The raw TypeToken gives no element type, so Gson does not bind the data field to
            // String; the value is read with getData rather than getDataObj.
            SnbResultModel<String> model = new Gson().fromJson(responseStr, new TypeToken<SnbResultModel>() {
            }.getType());
            // There is no null check on model. A null parse result throws a NullPointerException
            // inside the try, which is logged, and result keeps only what execute set.
            Result.setMessageIfNull(result, model.getResultMsg());
            Result.setErrCode(result, model.resultCode);
            Result.setData(result, model.getData());
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "getEidQR() err: " + e.getMessage());
        }
    }

    /**
     * 注销EID
     *
     * @param revokeCplc 为空时不上送
     * @param result
     * @return 是否注销成功
     */
    public static boolean revokeEid(String revokeCplc, Result result) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_REVOKE);
        // Both null and empty strings leave the parameter out of the request entirely.
        if (!TextUtils.isEmpty(revokeCplc)) {
            builder.addParam("revokeCplc", revokeCplc);
        }
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel model = new Gson().fromJson(responseStr, new TypeToken<SnbResultModel>() {
            }.getType());
            // The message is routed through setMessageIfNull while the code is set directly; a
            // null model throws inside the try and the method returns false.
            Result.setMessageIfNull(result, model.getResultMsg());
            Result.setErrCode(result, model.resultCode);
            return model.isSuccess();
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "revokeEid() err: " + e.getMessage());
            return false;
        }
    }

    /**
     * 获取应用请求码（eID 引擎对外接口用）
     *
     * @param data           可为空，不上送业务参数
     * @param optionalResult
     * @return 应用请求码，失败为 null
     */
    public static String getAppReqCode(EidUploadParams data, Result... optionalResult) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_GET_APP_REQ_CODE);
        // With null data no form parameter is added and the request goes out bare.
        if (data != null) {
            builder.addParam("idcarrier", data.idCarrier);
        }
        Result result = optionalResult != null && optionalResult.length > 0 ? optionalResult[0] : null;
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel<String> model = new Gson().fromJson(responseStr, new TypeToken<SnbResultModel<String>>() {
            }.getType());
            if (null != model) {
                applyResult(result, model);
                // The code is returned only when the server reports success; on failure the caller
                // gets null and reads the reason from result.
                return model.isSuccess() ? model.getDataObj() : null;
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "getAppReqCode() err: " + e.getMessage());
        }
        return null;
    }

    /**
     * 上传应用请求码终端服务Server
     *
     * @param data             待传输的业务数据包入参
     * @param optionalResult
     * @return 是否调用成功
     */
    public static boolean uploadEidAppReqCode(EidUploadParams data, Result... optionalResult) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_UPLOAD_APP_REQ_CODE);
        builder.addParam("eidpass", data.eidPass);
        builder.addParam("idcarrier", data.idCarrier);
        builder.addParam("resultDetail", data.resultDetail);
        Result result = optionalResult != null && optionalResult.length > 0 ? optionalResult[0] : null;
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            // Parsing into the raw class is enough here because only the success flag and the code
            // and message copied by applyResult are used.
            SnbResultModel model = new Gson().fromJson(responseStr, SnbResultModel.class);
            if (null != model) { // code和msg 赋值result
                applyResult(result, model);
                return model.isSuccess();
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "uploadEidAppReqCode() err: " + e.getMessage());
        }
        return false;
    }

    /**
     * 上传身份证数据包终端服务Server
     *
     * @param data             待传输的业务数据包入参
     * @param optionalResult
     * @return 是否调用成功
     */
    public static boolean uploadIdCardPacket(EidUploadParams data, Result... optionalResult) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_UPLOAD_ID_CARD_PACKET);
        // Each field of data is sent under its own form key, so the server receives eidpass,
        // eidLicenseCipher, eidSignPacket and resultDetail as separate values.
        builder.addParam("eidpass", data.eidPass);
        builder.addParam("eidLicenseCipher", data.eidLicenseCipher);
        builder.addParam("eidSignPacket", data.eidSignPacket);
        builder.addParam("resultDetail", data.resultDetail);
        Result result = optionalResult != null && optionalResult.length > 0 ? optionalResult[0] : null;
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel model = new Gson().fromJson(responseStr, SnbResultModel.class);
            if (null != model) { // code和msg 赋值result
                applyResult(result, model);
                return model.isSuccess();
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "uploadIdCardPacket() err: " + e.getMessage());
        }
        return false;
    }

    /**
     * 上传手机服务版本终端服务Server
     *
     * @param data             待传输的业务数据包入参
     * @param optionalResult
     * @return 是否调用成功
     */
    public static boolean uploadMobileServerVersion(EidUploadParams data, Result... optionalResult) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_UPLOAD_MOBILE_SERVER_VERSION);
        // Same request pattern as the other uploads, with mobileServerVersion taking the place of
        // the packet fields.
        builder.addParam("eidpass", data.eidPass);
        builder.addParam("mobileServerVersion", data.mobileServerVersion);
        builder.addParam("resultDetail", data.resultDetail);
        Result result = optionalResult != null && optionalResult.length > 0 ? optionalResult[0] : null;
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel model = new Gson().fromJson(responseStr, SnbResultModel.class);
            if (null != model) { // code和msg 赋值result
                applyResult(result, model);
                return model.isSuccess();
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "uploadMobileServerVersion() err: " + e.getMessage());
        }
        return false;
    }

    /**
     * 上传身份证脱敏明文信息终端服务Server
     *
     * @param data             待传输的业务数据包入参
     * @param optionalResult
     * @return 是否调用成功
     */
    public static boolean uploadDesensitizationInfo(EidUploadParams data, Result... optionalResult) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_UPLOAD_DESENSITIZATION_INFO);
        builder.addParam("eidpass", data.eidPass);
        builder.addParam("idcarrier", data.idCarrier);
        // The cipher value is sent as given; nothing in this method transforms it.
        builder.addParam("desensitizationInfoCipher", data.desensitizationInfoCipher);

        builder.addParam("resultDetail", data.resultDetail);
        Result result = optionalResult != null && optionalResult.length > 0 ? optionalResult[0] : null;
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel model = new Gson().fromJson(responseStr, SnbResultModel.class);
            if (null != model) { // code和msg 赋值result
                applyResult(result, model);
                return model.isSuccess();
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "uploadDesensitizationInfo() err: " + e.getMessage());
        }
        return false;
    }

    /**
     * 获取身份证有效期认证密码
     *
     * @param data             待传输的业务数据包入参
     * @param optionalResult
     * @return 身份证有效期认证密码
     */
    public static String getIdCardPass(EidUploadParams data, Result... optionalResult) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_GET_ID_CARD_PASS);
        builder.addParam("eidpass", data.eidPass);
        builder.addParam("idcarrier", data.idCarrier);
        builder.addParam("random",data.random);
        builder.addParam("resultDetail", data.resultDetail);

        // This local is never reassigned, so it only ever supplies null when the server returns no
        // data object.
        String idCardPass = null;
        Result result = optionalResult != null && optionalResult.length > 0 ? optionalResult[0] : null;
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel<AuthPassData> model = new Gson().fromJson(responseStr, new TypeToken<SnbResultModel<AuthPassData>>() {
            }.getType());
            if (null != model) { // code和msg 赋值result
                applyResult(result, model);
                AuthPassData authPassData = model.getDataObj();
                // Returns the authPass field of the parsed data; a missing data object gives null,
                // the same as a failed call.
                return authPassData == null ? idCardPass : authPassData.authPass;
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "getIdCardPass() err: " + e.getMessage());
        }

        return null;

    }

    /**
     * 获取身份证状态
     *
     * @param result
     * @return 身份证有效期
     */
    public static EIDExpireCheckResult checkExpire(Result result) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_CHECK_EXPIRE);
        try {
            // Unlike most calls here, no code or message is copied from the model, so on a failure
            // result reflects only what execute set.
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel<EIDExpireCheckResult> model = new Gson().fromJson(responseStr,
                    new TypeToken<SnbResultModel<EIDExpireCheckResult>>() {
                    }.getType());
            // Success is written into result only when the model exists and reports success; a
            // null model or a server failure falls through to return null.
            if (null != model&&model.isSuccess()) {
                Result.setSuccess(result, true);
                return model.getDataObj();
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "checkExpire() err: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取调用原生API所需要的认证密码参数
     *
     * @param data             待传输的业务数据包入参
     * @param optionalResult
     * @return 认证密码
     */
    public static String getAuthPass(EidUploadParams data, Result... optionalResult) {
        // Sends the same eidpass, idcarrier and resultDetail keys as getIdCardPass, but without
        // the random value.
        HttpRequestBuilder builder = newRequest(URLConfig.EID_GET_AUTH_PASS);
        builder.addParam("eidpass", data.eidPass);
        builder.addParam("idcarrier", data.idCarrier);
        builder.addParam("resultDetail", data.resultDetail);

        String authPass = null;
        Result result = optionalResult != null && optionalResult.length > 0 ? optionalResult[0] : null;
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel<AuthPassData> model = new Gson().fromJson(responseStr, new TypeToken<SnbResultModel<AuthPassData>>() {
            }.getType());
            if (null != model) { // code和msg 赋值result
                applyResult(result, model);
                AuthPassData authPassData = model.getDataObj();
                // Same as getIdCardPass: authPass is always null here, so a missing data object
                // returns null.
                return authPassData == null ? authPass : authPassData.authPass;
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "getAuthPass() err: " + e.getMessage());
        }

        return null;
    }

    /**
     * 获取ID.CARRIER 第一阶段密钥协商密文结构
     *
     * @param phase1Packet
     * @param result
     * @return 第一阶段结果
     */
    public static EIDOpenPhase1Result doPhase12(String phase1Packet, Result result) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_PHASE1);
        // The phase one packet is sent under "ph1Packet"; the parsed EIDOpenPhase1Result is
        // returned even when isSuccess is false, so callers must check result.
        builder.addParam("ph1Packet", phase1Packet);
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel<EIDOpenPhase1Result> model = new Gson().fromJson(responseStr,
                    new TypeToken<SnbResultModel<EIDOpenPhase1Result>>() {
                    }.getType());
            if (null != model) { // code和msg 赋值result
                Result.setSuccess(result, model.isSuccess());
                Result.setErrCode(result, model.resultCode);
                Result.setMessage(result, model.getResultMsg());
                return model.getDataObj();
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "doPhase1() err: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取ID.CARRIER 第二阶段密钥协商密文结构
     *
     * @param phase2Packet
     * @param result
     * @return 第二阶段结果
     */
    public static EIDOpenPhase2Result doPhase22(String phase2Packet, String ticket, String expiryTime, Result result) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_PHASE2);
        builder.addParam("ph2Packet", phase2Packet);
        // The ticket argument is sent under the "idcarrier" key, and expiryTime is passed through
        // as given.
        builder.addParam("idcarrier", ticket);
        builder.addParam("expiryTime",expiryTime);
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel<EIDOpenPhase2Result> model = new Gson().fromJson(responseStr,
                    new TypeToken<SnbResultModel<EIDOpenPhase2Result>>() {
                    }.getType());
            if (null != model) { // code和msg 赋值result
                Result.setSuccess(result, model.isSuccess());
                Result.setErrCode(result, model.resultCode);
                Result.setMessage(result, model.getResultMsg());
                // As in doPhase12, the data object is returned whatever the success flag, with
                // code and message already copied into result.
                return model.getDataObj();
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "doPhase2() err: " + e.getMessage());
        }
        return null;
    }

    /**
     * 人脸对比
     *
     * @param request_id
     * @param face_packet
     * @param result
     * @return 是否对比成功
     */
    public static boolean faceCompare(String request_id, String face_packet, Result result) {
        HttpRequestBuilder builder = newRequest(URLConfig.EID_FACE_COMPARE);
        builder.addParam("request_id", request_id);
        builder.addParam("face_packet", face_packet);
        try {
            String responseStr = execute(builder, new JsonResponseParser(), true, result);
            SnbResultModel model = new Gson().fromJson(responseStr, new TypeToken<SnbResultModel>() {
            }.getType());
            // Only a parsed model that reports success returns true and marks result successful; a
            // null model sets nothing and returns false.
            if (model != null && model.isSuccess()) {
                Result.setSuccess(result, true);
                return true;
            } else if (model != null) {
                // The error code is taken from getResultCode and converted with String.valueOf,
                // rather than from the resultCode field that the other calls copy.
                Result.setErrCode(result, String.valueOf(model.getResultCode()));
                Result.setMessage(result, model.getResultMsg());
            }
        } catch (Exception e) {
            Logger2.error("MzEidServerAccess", "faceCompare() err: " + e.getMessage());
        }
        // Reached on a server failure, a null model or any exception.
        return false;
    }
}
