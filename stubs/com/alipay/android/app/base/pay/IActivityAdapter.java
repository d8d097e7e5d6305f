// Stand-in for the cashier SDK's com.alipay.android.app.base.pay.IActivityAdapter: what shows a
// trade's pages (a window activity or a local view).
package com.alipay.android.app.base.pay;

public interface IActivityAdapter {
}
