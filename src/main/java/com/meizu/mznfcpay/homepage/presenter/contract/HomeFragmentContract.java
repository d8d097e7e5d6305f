/*
 * Declares the contract between a card-list fragment and its presenter. The presenter side loads
 * cards through a LoaderManager, refreshes them, follows start and pause, and reports whether an
 * activity result was consumed. HomeView shows cards, their count, errors, progress and the empty
 * state.
 */
package com.meizu.mznfcpay.homepage.presenter.contract;

import android.content.Intent;
import androidx.loader.app.LoaderManager;

import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.PageCallback;

import java.util.List;

public interface HomeFragmentContract {

    void loadCards(LoaderManager loaderManager);

    void refresh();

    boolean hasContent();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void start();

    void pause();

    interface HomeView extends PageCallback {
        void showCards(List<BaseCardItem> cards);

        void showCardCount(int count);

        void showError();

        void showProgress();

        void hideProgress();

        void showEmptyView();

        void hideEmptyView();
    }
}
