/*
 * Loads the cards whose type codes were given to the constructor, off the main thread, through
 * CardStore.getCardsByTypes. Each start forces a new load, and stop or reset cancels the load in
 * progress, so no result is kept between starts.
 */
package com.meizu.mznfcpay.db.cardloader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;

public class CardListLoader extends AsyncTaskLoader {

    private int[] cardTypes;

    /**
     * The varargs array is kept as given; a call with no type codes stores an empty array, and the
     * store query receives that.
     */
    public CardListLoader(Context context, int... cardTypes) {
        super(context);
        this.cardTypes = cardTypes;
    }

    public ArrayList<BaseCardItem> loadCards() {
        return CardStore.getCardsByTypes(cardTypes);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
    }

    @Override
    public Object loadInBackground() {
        return loadCards();
    }
}
