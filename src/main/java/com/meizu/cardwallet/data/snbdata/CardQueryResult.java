package com.meizu.cardwallet.data.snbdata;

import com.meizu.cardwallet.buscard.model.SnbResultModel;

/**
 * cardEntity is a public field and is null until assigned.
 */
public class CardQueryResult extends SnbResultModel {
    public CardQueryEntity cardEntity;
}
