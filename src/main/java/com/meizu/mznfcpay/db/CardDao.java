package com.meizu.mznfcpay.db;

import android.content.ContentValues;

import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.Set;

public interface CardDao {
    /**
     * Stores a card; the aid is the key used by the other methods.
     */
    void insert2(BaseCardItem card);
    boolean hasCard(String aid);
    void updateCard(String aid, ContentValues values);
    /**
     * Applies the same values to each aid in the set.
     */
    void updateCards(Set<String> aids, ContentValues values);
    void deleteCard(String aid);

    BaseCardItem getCard(String aid);
}
