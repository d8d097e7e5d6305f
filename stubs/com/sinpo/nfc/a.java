/*
 * Stand-in for the NFC bank-card reader library class com.sinpo.nfc.a (obfuscated name kept as the
 * callers use it; not served by any registry). a(Context) prepares the reader with the application
 * context; the stand-in keeps that context and reads nothing.
 */
package com.sinpo.nfc;

import android.content.Context;

public class a {
    private static Context appContext;

    /** Prepares the reader; null is ignored. */
    public static void a(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The context given to the last a(Context) call, or null. */
    public static Context getContext() {
        return appContext;
    }
}
