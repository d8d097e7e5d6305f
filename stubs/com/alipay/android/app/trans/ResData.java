// Stand-in for the cashier SDK's answer holder com.alipay.android.app.trans.ResData (not served by any
// registry): what a cashier request got back (for the PB channel, the flat map of the answer).
package com.alipay.android.app.trans;

import java.util.Map;

public class ResData {
    public final Map<String, String> content;

    public ResData(Map<String, String> content) {
        this.content = content;
    }
}
