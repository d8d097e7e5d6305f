/*
 * Loads the fqlsdkbridge native library during class initialization and declares static native
 * entry points implemented there; if loading fails, initialization fails and none of them can be
 * called.
 */
package com.ixlelor.jni;

import android.content.Context;

public class JNIUtils {

    static {
        System.loadLibrary("fqlsdkbridge");
    }

    // 供外部调用
    public static native String b();

    public static native void c(Context context);

    public static native String d(String bridgeKey, String leftValue, String rightValue);

    public static native String e(String url);

    public static native String f(String value);

    public static native String g(String value);

    public static native String h(String value);

    public static native byte[] i(byte[] bytes);

    public static native String j(String value);

}
