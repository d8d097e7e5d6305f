/*
 * Stand-in for the Alipay "inside" SDK's offline-code exception com.alipay.android.phone.inside.offlinecode.model.UnknownProtocolException
 * (not served by any registry): the card's offline data names a code protocol (certType) this SDK does not have.
 */
package com.alipay.android.phone.inside.offlinecode.model;

public class UnknownProtocolException extends Exception {
    public UnknownProtocolException() {
        super();
    }
}
