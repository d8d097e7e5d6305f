package com.meizu.mznfcpay.export.buscard.shanghai;

import android.os.Bundle;

import java.util.Map;

/**
 * Requests in the Shanghai transit operator's form (a map with issuerID, orderNo, amount,
 * serviceId, cardInfoType, sign, ...) as the wallet's request bundle (instance_id, order_no,
 * order_amount, service_id, card_info_type, sign_data, ...), and back for the signature check.
 */
public class ShangHaiParamConverter {
    public static final String SHANG_HAI_AID = "A0000003330101020063485750415905";

    /**
     * Each pair is {operator key, wallet key}. toBundle maps left to right and convert maps right
     * to left. Keys not listed pass unchanged both ways.
     */
    private static final String[][] KEYS = {
            {"issuerID", "instance_id"},
            {"orderNo", "order_no"},
            {"amount", "order_amount"},
            {"serviceId", "service_id"},
            {"cardInfoType", "card_info_type"},
            {"sign", "sign_data"},
            {"userId", "user_id"},
            {"spId", "sp_id"},
    };

    /** The wallet's bundle for the operator's map; null for no map. */
    public static Bundle toBundle(Map params) {
        if (params == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Object k : params.keySet()) {
            String key = String.valueOf(k);
            Object value = params.get(k);
            String walletKey = walletKey(key);
            // amount and cardInfoType become ints: "100" becomes 100. A non-numeric value such as
            // "12.5" throws NumberFormatException.
            if (("order_amount".equals(walletKey) || "card_info_type".equals(walletKey)) && value != null) {
                bundle.putInt(walletKey, Integer.parseInt(String.valueOf(value)));
            } else {
                // Every other value is stored as a string; null stays null.
                bundle.putString(walletKey, value == null ? null : String.valueOf(value));
            }
        }
        // getString returns "" when issuerID was missing or null, so both cases fall back to
        // SHANG_HAI_AID.
        if (bundle.getString("instance_id", "").isEmpty()) {
            bundle.putString("instance_id", SHANG_HAI_AID);
        }
        return bundle;
    }

    /** The operator's form of a wallet bundle, without its signature (what the signature covers). */
    public static Bundle convert(Bundle arguments) {
        Bundle out = new Bundle();
        for (String key : arguments.keySet()) {
            // The signature is left out because it covers only the other fields.
            if ("sign_data".equals(key)) {
                continue;
            }
            Object value = arguments.get(key);
            // Every value goes back as a string, so an int order_amount of 100 becomes "100".
            out.putString(operatorKey(key), value == null ? null : String.valueOf(value));
        }
        return out;
    }

    private static String walletKey(String key) {
        for (String[] pair : KEYS) {
            if (pair[0].equals(key)) {
                return pair[1];
            }
        }
        return key;
    }

    private static String operatorKey(String key) {
        for (String[] pair : KEYS) {
            if (pair[1].equals(key)) {
                return pair[0];
            }
        }
        return key;
    }
}
