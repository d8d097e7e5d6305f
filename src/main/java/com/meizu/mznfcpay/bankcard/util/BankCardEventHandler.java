/*
 * Collects card ids into three sets chosen by a type index 0 to 2, and on saveAll writes each set
 * to CardIdStore and empties them all. A single shared instance holds the sets. Every access locks
 * on the sets array, so adds, removes, saves and clears from different threads do not interleave.
 */
package com.meizu.mznfcpay.bankcard.util;

import android.content.Context;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.data.store.CardIdStore;

import java.util.HashSet;
import java.util.Set;

public class BankCardEventHandler {
    private static BankCardEventHandler instance;
    /**
     * The array index is the type passed to addCardId and removeCardId; a type outside 0 to 2
     * throws ArrayIndexOutOfBoundsException.
     */
    private final Set[] sets;

    private BankCardEventHandler() {
        sets = new Set[] {
                new HashSet<String>(),
                new HashSet<String>(),
                new HashSet<String>()
        };
    }

    public static BankCardEventHandler getInstance() {
        if (instance == null) {
            synchronized (BankCardEventHandler.class) {
                instance = new BankCardEventHandler();
            }
        }
        return instance;
    }

    /**
     * Adding an id that is already in the set has no effect.
     */
    public void addCardId(String aid, int type) {
        synchronized (sets) {
            sets[type].add(aid);
        }
    }

    public void removeCardId(String aid, int type) {
        synchronized (sets) {
            sets[type].remove(aid);
        }
    }

    public void saveAll() {
        Context appContext = MeizuPayApp.getAppContext();
        // The saves and the clear happen under one lock, so an id added during saving waits until
        // after the clear and is not wiped unsaved. clearAll takes the same lock again, which
        // Java's reentrant monitors allow.
        synchronized (sets) {
            CardIdStore.saveTypeZeroIds(appContext, sets[0]);
            CardIdStore.saveTypeTwoIds(appContext, sets[2]);
            CardIdStore.saveTypeOneIds(appContext, sets[1]);

            clearAll();
        }
    }

    public void clearAll() {
        synchronized (sets) {
            for (Set s : sets) {
                s.clear();
            }
        }
    }

    /** The network came or went: the card ids gathered so far are handed to the store. */
    public void onNetworkStateChanged() {
        saveAll();
    }
}
