package com.meizu.mznfcpay.db.cardloader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;

public class CardListLoader extends AsyncTaskLoader {

    private int[] cardTypes;

    /**
     * An empty varargs call passes an empty array, not null, to CardStore.
     */
    public CardListLoader(Context context, int... cardTypes) {
        super(context);
        this.cardTypes = cardTypes;
    }

    /**
     * Filtering by type is left to CardStore, using exactly the types given to the constructor.
     */
    public ArrayList<BaseCardItem> loadCards() {
        return CardStore.getCardsByType2(cardTypes);
    }

    @Override
    protected void i() {
        super.i();
        s();
    }

    @Override
    protected void j() {
        super.j();
        r();
    }

    @Override
    protected void k() {
        super.k();
        r();
    }

    @Override
    public Object d() {
        return loadCards();
    }
}
