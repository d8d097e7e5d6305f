package com.meizu.mznfcpay.db;

import android.content.ContentValues;

import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.Set;

public interface CardDao {
    /**
     * Stores a card; the aid is the key used by the other methods.
     */
    void insert(BaseCardItem card);
    boolean hasCard(String aid);
    void updateCard(String aid, ContentValues values);
    /**
     * Applies the same values to each aid in the set.
     */
    void updateCards(Set<String> aids, ContentValues values);
    void deleteCard(String aid);

    BaseCardItem getCard(String aid);

    /** The card with this virtual card ref id (the id car keys are kept under), or null. */
    default BaseCardItem find(String refId) {
        if (refId == null) return null;
        android.database.Cursor cursor = com.meizu.mznfcpay.db.cardloader.CardRowMapper.queryByVirtualRefId(
                com.meizu.mznfcpay.MeizuPayApp.getInstance(), refId);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? com.meizu.mznfcpay.db.cardloader.CardRowMapper.readCard(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the card with this virtual card ref id. */
    default void delete(String refId) {
        deleteCard(refId);
    }

    /** Writes values into the card with this virtual card ref id. */
    default void update(String refId, ContentValues values) {
        updateCard(refId, values);
    }
}
