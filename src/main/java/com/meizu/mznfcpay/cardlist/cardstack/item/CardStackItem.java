/*
 * Wraps one BaseCardItem as a card-stack entry whose identity is the card's virtual ref id, with
 * an optional change callback fired by notifyListener.
 */
package com.meizu.mznfcpay.cardlist.cardstack.item;

import android.text.TextUtils;

import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.Objects;

public class CardStackItem {
    public BaseCardItem card;

    private Callback listener;

    public void setListener(Callback l) {
        listener = l;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * A wrapper without a card reports an empty ref id and index 0.
     */
    public String getCardRefId() {
        return card == null ? "" : card.getVirtualCardRefId();
    }

    public int getCardIndex() {
        return card == null ? 0 : card.getIndex();
    }

    public boolean isPlaceholder() {
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing uses only the ref id, matching equals, so wrappers around different card objects
        // with the same ref id collide and compare equal.
        return Objects.hash(getCardRefId());
    }

    public CardStackItem() {
    }

    public CardStackItem(BaseCardItem card) {
        this.card = card;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two null ref ids as equal.
        return obj instanceof CardStackItem &&
                TextUtils.equals(((CardStackItem) obj).getCardRefId(), getCardRefId());
    }

    public interface Callback {
        void onChanged();
    }
}
