/*
 * Callback contract for reporting card class changes and requesting card syncs.
 */
package com.meizu.mznfcpay.cardlist;

public interface CardListListener {
    void onCardClassChanged(int cardClass);
    boolean onRequestSyncCards();
}
