/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.commonbiz.ids.InsideChannel (not served by
 * any registry): which host the SDK runs in.
 */
package com.alipay.android.phone.inside.commonbiz.ids;

public enum InsideChannel {
    Inside, Tao, Alipay
}
