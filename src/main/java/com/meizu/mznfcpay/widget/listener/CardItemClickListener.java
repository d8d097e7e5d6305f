package com.meizu.mznfcpay.widget.listener;

import android.view.View;

import com.meizu.mznfcpay.cardlist.adapter.AddCardAdapter;
import com.meizu.mznfcpay.cardlist.model.AddCardItem;
import com.meizu.mznfcpay.common.util.NfcUtils;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

/**
 * Item clicks of the add-a-card list: a card that needs NFC while NFC is not on goes to
 * onNfcDisabled with the NFC state; every other click goes to onItemClick.
 */
public abstract class CardItemClickListener implements MzRecyclerView.OnItemClickListener {

    @Override
    public void onItemClick(androidx.recyclerview.widget.RecyclerView parent, View view, int position, long id) {
        AddCardItem item = null;
        // With another adapter type there is no item, so the click goes straight to onItemClick
        // without any NFC check.
        if (parent.getAdapter() instanceof AddCardAdapter) {
            item = ((AddCardAdapter) parent.getAdapter()).getItem(position);
        }
        // Only items that need NFC are held back, so other cards still open with NFC off. The
        // state is read again for the callback.
        if (item != null && item.requiresNfc() && !NfcUtils.isNfcEnabled(view.getContext())) {
            onNfcDisabled(NfcUtils.getNfcState(view.getContext()));
            return;
        }
        onItemClick((RecyclerView) parent, view, position, id);
    }

    /**
     * state: the NFC adapter state (NfcAdapter.STATE_OFF, STATE_TURNING_ON, ...).
     */
    public abstract void onNfcDisabled(int state);

    public abstract void onItemClick(RecyclerView parent, View view, int position, long id);
}
