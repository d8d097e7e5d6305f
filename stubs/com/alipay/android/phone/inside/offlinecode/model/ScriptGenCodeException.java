/*
 * Stand-in for the Alipay "inside" SDK's offline-code exception com.alipay.android.phone.inside.offlinecode.model.ScriptGenCodeException
 * (not served by any registry): the transit-code script ran and failed, or gave no code.
 */
package com.alipay.android.phone.inside.offlinecode.model;

public class ScriptGenCodeException extends Exception {
    public ScriptGenCodeException() {
        super();
    }
}
