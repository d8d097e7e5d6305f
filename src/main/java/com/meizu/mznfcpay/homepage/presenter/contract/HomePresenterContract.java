/*
 * Declares the contract that HomePagePresenter implements. openPage reports whether a page was
 * opened, and onActivityResult reports whether the result was consumed. HomeListView is the view
 * it drives with the banner, card list, tabs and server sections, plus a loading indicator.
 */
package com.meizu.mznfcpay.homepage.presenter.contract;

import android.content.Intent;

import com.meizu.mznfcpay.homepage.model.AdConfigModel;
import com.meizu.mznfcpay.homepage.model.HomeConfigModel;
import com.meizu.mznfcpay.ui.PageCallback;

import java.util.List;

public interface HomePresenterContract {
    void load();
    boolean openPage(String uri, String title);
    boolean onActivityResult(int requestCode, int resultCode, Intent attachedInintent);

    interface HomeListView extends PageCallback {
        void showBanner(int interval, List<AdConfigModel.Item> items);
        void showCardList(int column, String title, List<HomeConfigModel.ListItem> items);
        void showTabs(List<HomeConfigModel.ListItem> items);
        void showSpServer(int column, String title, List<HomeConfigModel.ListItem> items);
        /** Shows the page's loading indicator until the next dismiss(). */
        void showLoading();
    }
}
