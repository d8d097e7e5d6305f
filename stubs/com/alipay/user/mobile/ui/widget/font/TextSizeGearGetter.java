// Stand-in for the login SDK's com.alipay.user.mobile.ui.widget.font.TextSizeGearGetter: tells the
// SDK's widgets the host app's current font-size gear.
package com.alipay.user.mobile.ui.widget.font;

public interface TextSizeGearGetter {
    int getCurrentGear();
}
