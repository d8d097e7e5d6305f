/*
 * Contract for card pages: fragment, title, type, and chainable argument and mode setters.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import androidx.fragment.app.Fragment;

public interface CardPage<F extends Fragment> {
    F getFragment();

    int getTitleRes();

    int getType();

    CardPage withArguments(Object arguments);

    CardPage withMode(int mode);
}
