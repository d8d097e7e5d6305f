// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.window.FlyBirdWindowActivityAdapter:
// shows a trade's pages in the cashier's window activity (which is not in the tree).
package com.alipay.android.app.flybird.ui.window;

import com.alipay.android.app.base.pay.IActivityAdapter;

public class FlyBirdWindowActivityAdapter implements IActivityAdapter {
}
