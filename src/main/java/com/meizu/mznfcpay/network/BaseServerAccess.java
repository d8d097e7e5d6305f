package com.meizu.mznfcpay.network;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.common.Result;

import parser.JsonResponseParser;

/**
 * Shared send and reply handling of the server access classes: requests are form POSTs; a
 * transport failure is written into the caller's result.
 */
public class BaseServerAccess {

    /** A request to url that names this phone (its CPLC), as the servers key their records by it. */
    protected static HttpRequestBuilder newRequest(String url) {
        HttpRequestBuilder builder = new HttpRequestBuilder(url);
        // With no CPLC stored, an empty string is sent, so the cplc param is always present.
        String cplc = com.meizu.cardwallet.utils.CplcStore.getCplc(com.meizu.mznfcpay.MeizuPayApp.getAppContext());
        builder.addParam("cplc", cplc == null ? "" : cplc);
        return builder;
    }

    /**
     * Sends the request (useTsm picks the TSM request manager) and returns the body that the
     * parser accepts, or null.
     */
    protected static String execute(HttpRequestBuilder builder, JsonResponseParser parser, boolean useTsm, Result result)
            throws AuthException {
        return parser.parse(executeRaw(builder, useTsm, result), result);
    }

    /**
     * Sends the request and returns the body as it came, null when nothing came back.
     */
    protected static String executeRaw(HttpRequestBuilder builder, boolean useTsm, Result result) throws AuthException {
        String body = builder.syncPost(useTsm);
        // No body counts as failure. The network error text is set only when the result has no
        // message yet, so an earlier message stays.
        if (body == null) {
            Result.setSuccess(result, false);
            Result.setMessageIfNull(result, "网络错误");
        }
        return body;
    }

    /**
     * Copies the server's outcome (success, code, message) into the result.
     */
    protected static void applyResult(Result result, SnbResultModel model) {
        // Overwrites whatever success, code and message the result held before with the server's.
        Result.setSuccess(result, model.isSuccess());
        Result.setErrCode(result, model.resultCode);
        Result.setMessage(result, model.getResultMsg());
    }
}
