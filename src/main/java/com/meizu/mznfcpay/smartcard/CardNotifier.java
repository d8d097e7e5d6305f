package com.meizu.mznfcpay.smartcard;

import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.MeizuPayApp;

import log.Logger2;

/**
 * Tells the system's smart card UI that smart selection has cards to show (a broadcast to the
 * smart card service's package).
 */
public class CardNotifier {
    static final String ACTION_SHOW = "com.alnovia.smartcard.action.SHOW_SMART_CARD";
    /**
     * Volatile so that double-checked locking never hands out a half-built instance.
     */
    private static volatile CardNotifier instance;

    public static CardNotifier getInstance() {
        if (instance == null) {
            synchronized (CardNotifier.class) {
                if (instance == null) {
                    instance = new CardNotifier();
                }
            }
        }
        return instance;
    }

    public void show() {
        Context context = MeizuPayApp.getContext();
        // If there is no application context yet, nothing is sent.
        if (context == null) {
            return;
        }
        Logger2.info("SMCD_CardNotifier", "show");
        Intent intent = new Intent(ACTION_SHOW);
        // Limited to one package, so only that app receives the broadcast.
        intent.setPackage("com.alnovia.smartcard");
        context.sendBroadcast(intent);
    }
}
