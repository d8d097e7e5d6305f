package com.meizu.mznfcpay.carkey.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;

import cartype.CarKeyTypeUtils;

/**
 * Opens a car key of a brand and model: the NFC key screen for a model with NFC keys only, the
 * CCC pairing screen for the others (the car's code page when the brand holds no pairing
 * parameter); and builds the card of a new NFC key.
 */
public class CarKeyModelUpdater {
    static final String NFC_OPEN_ACTIVITY = "com.meizu.mznfcpay.carkey.ui.nfcCarKey.NfcCarKeyOpenActivity";
    static final String CCC_ADD_ACTIVITY = "com.meizu.mznfcpay.carkey.ui.cccAddKey.CCCActiveAddActivity";
    static final String CCC_CODE_ACTIVITY = "com.meizu.mznfcpay.carkey.ui.cccAddKey.CCCPassiveAddActivity";

    /** Starts the add-key screen of the brand's model (null: the brand's default kind of key). */
    public static void openCarKey(Activity activity, int brandId, DKVehicleOem.Brand.Model model) {
        // A missing model, or a protocol that won't parse as hex, gives 0. That means the brand's
        // default kind of key.
        int protocol = model == null ? 0 : parseHex(model.protocolType);
        // Only a protocol equal to TYPE_NFC counts as NFC-only. A mask that also has other bits
        // goes to CCC pairing.
        boolean nfcOnly = protocol == CarKeyTypeUtils.TYPE_NFC
                || protocol == 0 && CarKeyUtils.isNfcInstanceBrand(brandId);
        // The pairing parameter is read only for CCC. When none is stored, the code page opens
        // instead of active pairing.
        String pairingParam = nfcOnly ? null : CarKeyUtils.getPairingParam(brandId);
        boolean byCode = !nfcOnly && TextUtils.isEmpty(pairingParam);
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), nfcOnly ? NFC_OPEN_ACTIVITY : byCode ? CCC_CODE_ACTIVITY : CCC_ADD_ACTIVITY);
        intent.putExtra("brand_id", brandId);
        if (model != null) {
            // The model id is passed when present; otherwise the model name is used.
            intent.putExtra("car_model", TextUtils.isEmpty(model.modelId) ? model.modelName : model.modelId);
        }
        if (byCode) {
            // the code page builds the pairing link from this brand id and the typed code
            intent.putExtra("BRAND_ID", brandId);
        } else if (!nfcOnly) {
            intent.putExtra("EXTRA_PAIRING_URL", pairingParam);
        }
        intent.putExtra("from", "car_key_root");
        activity.startActivity(intent);
    }

    /** Binds a key to the chosen model: the add-key flow of that model. */
    public static void bindModel(Activity activity, int brandId, DKVehicleOem.Brand.Model model) {
        openCarKey(activity, brandId, model);
    }

    /** The card of a new NFC key of the brand, on its SE instance, with the TSM token. */
    public static CarKeyItem create(Context context, int brandId, String aid, String token, SnbSeCardInfo.ExtraInfo extraInfo) {
        // The AID serves as card aid, virtual ref id and car key id, so lookups by any of them
        // find this key.
        CarKeyItem item = new CarKeyItem(brandId);
        item.setCardAid(aid);
        item.setVirtualCardRefId(aid);
        item.setCarKeyId(aid);
        item.setToken(token);
        item.setCarKeyType(CarKeyTypeUtils.TYPE_NFC);
        if (extraInfo != null && !TextUtils.isEmpty(extraInfo.cardLabel)) {
            item.setCardName(extraInfo.cardLabel);
        }
        return item;
    }

    /**
     * Parses "1F" as 31. A "0x" prefix or other text gives 0, the same as no value.
     */
    private static int parseHex(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value.trim(), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
