package com.meizu.mznfcpay.dk;

import android.content.Context;

/**
 * After the digital key applet has left the SE, drops what the app kept of it (the keys the
 * applet held), so nothing points at SE memory that is free again.
 */
public class SeMemoryCleaner {
    private final Context context;

    public SeMemoryCleaner(Context context) {
        this.context = context;
    }

    /**
     * Drops the same records that a successful deleteApplet() drops.
     */
    public void clean() {
        DigitalKeyManager.clear();
    }
}
