package unbind;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.db.BaseCardItemStore;

import org.json.JSONObject;

/**
 * Unbinds a car maker's key from the phone: the key's card (found by the key id in the unbind
 * parameters) is removed; the source says who asked ("app": the maker's app).
 */
public class CarKeyUnbindApi {

    public static void unbind(int brandId, int carKeyType, String unbindParam, String source, ResultCallback callback) {
        String carKeyId = null;
        try {
            // A missing key gives null, which matches no item, so the unbind fails.
            carKeyId = new JSONObject(unbindParam).optString("carKeyId", null);
        } catch (Exception e) {
            // not JSON: nothing names the key
        }
        CarKeyItem found = null;
        for (CarKeyItem item : CarKeyUtils.getCarKeyItems(brandId, false)) {
            // A type of zero or less accepts a key of any type with that id.
            if (carKeyId != null && carKeyId.equals(item.getCarKeyId())
                    && (carKeyType <= 0 || item.getCarKeyType() == carKeyType)) {
                found = item;
                break;
            }
        }
        if (found == null) {
            // The message names the id, or "null" when the parameters gave none.
            if (callback != null) callback.onFailure("no car key " + carKeyId);
            return;
        }
        // The card is deleted before the key state hears of it. The callback is called once, on
        // success or failure.
        new BaseCardItemStore(MeizuPayApp.getInstance()).deleteCard(found.getVirtualCardRefId());
        CarKeyStateUtils.onCarKeyDeleted(found);
        if (callback != null) callback.onSuccess();
    }
}
