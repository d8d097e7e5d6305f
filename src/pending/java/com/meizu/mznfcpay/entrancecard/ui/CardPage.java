package com.meizu.mznfcpay.entrancecard.ui;

import android.support.v4.app.Fragment;

/**
 * A step page in the entrance-card flow.
 */
public interface CardPage<F extends Fragment> {
    F getFragment();

    int getTitleRes();

    int getType();

    CardPage withArguments(Object obj);

    CardPage withMode(int i);
}
