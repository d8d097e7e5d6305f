// Stand-in for the cashier SDK's request holder com.alipay.android.app.trans.ReqData (not served by any
// registry): what a cashier request sends (for the PB channel, the flat map of its fields).
package com.alipay.android.app.trans;

public class ReqData {
    public Object content;

    public ReqData(Object content) {
        this.content = content;
    }
}
