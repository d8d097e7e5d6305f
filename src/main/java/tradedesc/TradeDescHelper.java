package tradedesc;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cardwallet.data.snbdata.TransQuerySeRecord;
import com.meizu.mznfcpay.trade.format.TradeTextFormatter;
import com.meizu.mznfcpay.trade.model.TradeItem;

import java.util.List;

/**
 * Texts of transit trades for other apps: the type as the trade list shows it, the status as
 * done / pending / failed, and the SE's records made uniform (empty fields as "0").
 */
public class TradeDescHelper {

    public static void normalize(List<TransQuerySeRecord> records) {
        if (records == null) {
            return;
        }
        for (TransQuerySeRecord record : records) {
            // Only the amount is filled in; null records are skipped, and the list is changed in
            // place.
            if (record != null && TextUtils.isEmpty(record.getTransaction_amount())) {
                record.setTransaction_amount("0");
            }
        }
    }

    public static String getTypeDesc(Context context, String type, String desc) {
        return TradeTextFormatter.describeType(context, type, desc);
    }

    public static String getStatusDesc(Context context, TradeItem item) {
        String status = item.getTradeStatus();
        // Only "0000" counts as done; a null or empty status is pending and any other code is
        // failed. item must not be null.
        if ("0000".equals(status)) {
            return "done";
        }
        return TextUtils.isEmpty(status) ? "pending" : "failed";
    }
}
