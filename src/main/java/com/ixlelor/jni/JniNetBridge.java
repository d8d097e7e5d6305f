/*
 * Implements RequestSigner by forwarding initBridge and callBridge unchanged to the native
 * JNIUtils methods, so networking code reaches the bridge through an interface.
 */
package com.ixlelor.jni;

import android.content.Context;

import com.ixlelor.net.sign.RequestSigner;

public class JniNetBridge implements RequestSigner {

    @Override
    public void initBridge(Context context) {
        JNIUtils.c(context);
    }

    @Override
    public String callBridge(String left, String center, String right) {
        return JNIUtils.d(left, center, right);
    }

}
