// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.window.FlybirdLocalViewActivityAdapter:
// shows a trade's pages in a view of the calling app (render_local).
package com.alipay.android.app.flybird.ui.window;

import com.alipay.android.app.base.pay.IActivityAdapter;

public class FlybirdLocalViewActivityAdapter implements IActivityAdapter {
}
