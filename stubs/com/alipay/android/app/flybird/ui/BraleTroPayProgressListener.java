// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.BraleTroPayProgressListener: hears
// a trade's pay progress (no member of it is called in the tree).
package com.alipay.android.app.flybird.ui;

public interface BraleTroPayProgressListener {
}
