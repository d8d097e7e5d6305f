package com.meizu.mznfcpay.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.meizu.business.config.URLConfig;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.dk.DigitalKeyManager;

import parser.JsonResponseParser;
import log.Logger2;

/**
 * The car key server's digital key platform: the car makers (with their brands and models) and
 * the makers' CA certificates that the digital key applet's CAs are checked against.
 * Replies are {result_code, result_msg, data}; the outcome goes into the caller's result.
 */
public class MzDKServerAccess extends BaseServerAccess {
    private static final String TAG = "MzDKServerAccess";

    /** The car makers; result's data is the DKVehicleOem[] (not stored here). */
    public static void fetchOems(Result result) {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_OEM_LIST);
        try {
            // The body is null when nothing came back or the parser rejected it. Gson then returns
            // null for the model, and result keeps what execute wrote.
            String body = execute(builder, new JsonResponseParser(), false, result);
            SnbResultModel<DKVehicleOem[]> model = new Gson().fromJson(body,
                    new TypeToken<SnbResultModel<DKVehicleOem[]>>() {
                    }.getType());
            if (model != null) {
                applyResult(result, model);
                // Data is set even when the server reported failure. It is then whatever data the
                // reply carried, possibly null.
                Result.setData(result, model.getDataObj());
            }
        } catch (Exception e) {
            Logger2.error(TAG, "fetchOems() err: " + e.getMessage());
            Result.setSuccess(result, false);
        }
    }

    /** The car maker's CA certificate, kept as the CA of that maker on the applet. */
    public static void fetchCertificate(String vehicleOemId, Result result) {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_CERT_FETCH);
        builder.addParam("vehicleOemId", vehicleOemId);
        try {
            String body = execute(builder, new JsonResponseParser(), false, result);
            SnbResultModel<String> model = new Gson().fromJson(body,
                    new TypeToken<SnbResultModel<String>>() {
                    }.getType());
            if (model != null) {
                applyResult(result, model);
                if (model.isSuccess()) {
                    // The certificate is stored under the maker's id only on success, before it is
                    // handed back as data.
                    DigitalKeyManager.onCaCreated(vehicleOemId, model.getDataObj());
                    Result.setData(result, model.getDataObj());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "fetchCertificate() err: " + e.getMessage());
            Result.setSuccess(result, false);
        }
    }

    /**
     * The CA certificates the server holds for this phone's applet ([{vehicleOemId,
     * certificate}]); each is kept as the CA of its maker.
     */
    public static void loadCertificates(Result result) {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_CERT_LIST);
        try {
            String body = execute(builder, new JsonResponseParser(), false, result);
            SnbResultModel<JsonArray> model = new Gson().fromJson(body,
                    new TypeToken<SnbResultModel<JsonArray>>() {
                    }.getType());
            if (model != null) {
                applyResult(result, model);
                JsonArray certs = model.getDataObj();
                if (model.isSuccess() && certs != null) {
                    for (JsonElement element : certs) {
                        JsonObject cert = element.getAsJsonObject();
                        // A missing certificate is passed on as an empty string. An entry without
                        // vehicleOemId or that is not an object throws, and the catch below ends
                        // the loop with the earlier certificates already stored and the result
                        // marked failed.
                        DigitalKeyManager.onCaCreated(cert.get("vehicleOemId").getAsString(),
                                cert.has("certificate") ? cert.get("certificate").getAsString() : "");
                    }
                    // Data is the number of certificates received, for example 3 entries give 3.
                    Result.setData(result, certs.size());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "loadCertificates() err: " + e.getMessage());
            Result.setSuccess(result, false);
        }
    }
}
