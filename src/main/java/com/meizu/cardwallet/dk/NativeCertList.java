/*
 * Declares one native certificate fetch and loads its JNI library once, when the class first
 * initializes.
 */
package com.meizu.cardwallet.dk;

import log.Logger2;

public class NativeCertList {
    public static native byte[] doGetCert(String caller, String para);

    static {
        System.loadLibrary("meizu_pay_jni");
        Logger2.log("NativeCertList_CS", "loadLibrary and initialize completed");
    }
}
