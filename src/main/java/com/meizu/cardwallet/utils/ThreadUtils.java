/*
 * Tells whether the calling thread is the main thread by comparing its Looper with the main
 * Looper. checkSubThread enforces work off the main thread.
 */
package com.meizu.cardwallet.utils;

import android.os.Looper;

public class ThreadUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
    
    public static boolean isSubThread() {
        return !isMainThread();
    }
    
    public static void checkSubThread() {
        if (isMainThread()) {
            // Throws on the main thread, so any caller of checkSubThread must run on a background
            // thread.
            throw new IllegalThreadStateException("Must be on sub thread");
        }
    }
}
