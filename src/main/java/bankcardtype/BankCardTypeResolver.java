package bankcardtype;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The bank card kind an add-card link asks for ("bank_card_type" in its query: "01" debit, "02"
 * credit, "00" either), or null when the link names none.
 */
public class BankCardTypeResolver {

    public static String resolve(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Returns null when the parameter is absent. An opaque link such as mailto: makes
        // getQueryParameter throw.
        return Uri.parse(url).getQueryParameter("bank_card_type");
    }
}
