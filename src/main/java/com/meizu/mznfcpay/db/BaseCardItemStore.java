package com.meizu.mznfcpay.db;

import android.content.Context;

/**
 * The card store under the name that callers from other versions import
 * ({@code new BaseCardItemStore(context)}, used as a {@link CardDao}): every read and write is
 * {@link CardDaoImpl}'s, through the card content provider.
 */
public class BaseCardItemStore extends CardDaoImpl {

    public BaseCardItemStore(Context context) {
        super(context);
    }
}
