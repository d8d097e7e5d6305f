/*
 * Wraps the native calls of the meizu_pay_jni library; each public wrapper is static synchronized,
 * so it holds the class lock and only one of the three wrapped calls runs at a time.
 */
package com.meizu.mznfcpay.jni;

import android.content.Context;

/**
 * @ 加密/解密native接口
 */
public class NativeService {
    static {
        // the natives below live in the same library that NativeMzServerUtils loads
        System.loadLibrary("meizu_pay_jni");
    }

    private static native byte[] nativeEncrypt(Context context, byte[] data);

    private static native byte[] nativeDecrypt(Context context, byte[] data);

    public static native String nativeGetSignData(Context context, String cplc);

    public static synchronized byte[] encrypt(Context context, byte[] data) {
        return nativeEncrypt(context, data);
    }

    public static synchronized byte[] decrypt(Context context, byte[] data) {
        return nativeDecrypt(context, data);
    }

    public static synchronized String getSignData(Context context, String cplc) {
        return nativeGetSignData(context, cplc);
    }
}
