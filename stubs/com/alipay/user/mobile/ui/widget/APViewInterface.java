// Stand-in for the login SDK's marker interface com.alipay.user.mobile.ui.widget.APViewInterface,
// which the SDK's own widgets carry.
package com.alipay.user.mobile.ui.widget;

public interface APViewInterface {
}
