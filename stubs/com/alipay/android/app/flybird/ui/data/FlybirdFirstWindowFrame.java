// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.data.FlybirdFirstWindowFrame:
// the loading page shown while the first server page of a trade is on its way.
package com.alipay.android.app.flybird.ui.data;

public class FlybirdFirstWindowFrame extends FlybirdWindowFrame {
    public FlybirdFirstWindowFrame() {
        setmTpId("loading");
    }
}
