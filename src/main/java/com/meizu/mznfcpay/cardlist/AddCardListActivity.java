/*
 * Hosts AddCardListFragment and serves as its CardListListener. onCreate resolves the card class
 * and card list from the intent and attaches the fragment once. The fragment then calls
 * onCardClassChanged when a card has been added, which ends this screen with a result. It calls
 * onRequestSyncCards when it needs the user's cards, which may start CardSyncService. syncStarted
 * is the only state kept between those calls.
 */
package com.meizu.mznfcpay.cardlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.ui.PayEnvironment;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import java.util.ArrayList;

/**
 * The add-a-card picker: lists the card kinds of one card class ("card_class" extra) that can be
 * added, given the cards the opener already holds ("card_list" extra). When a card has been added
 * it returns RESULT_OK with the added card type ("card_type") and the class of that card
 * ("card_class"); leaving without adding returns RESULT_CANCELED.
 */
public class AddCardListActivity extends AbsMeizuPayActivity implements CardListListener {

    private static final String FRAGMENT_TAG = "AddCardListFragment";
    public static final String EXTRA_CARD_LIST = "card_list";
    public static final String EXTRA_CARD_CLASS = "card_class";
    public static final String EXTRA_CARD_TYPE = "card_type";

    private AddCardListFragment fragment;
    /**
     * Set once this activity has started the sync service, so repeated requests start it at most
     * once per instance.
     */
    private boolean syncStarted;

    public static Intent createIntent(Context context, ArrayList<BaseCardItem> cards, int cardClass) {
        Intent intent = new Intent(context, AddCardListActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_CARD_LIST, cards);
        intent.putExtra(EXTRA_CARD_CLASS, cardClass);
        return intent;
    }

    public static Intent newIntent(Context context, ArrayList<BaseCardItem> cards, int cardClass) {
        return createIntent(context, cards, cardClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_list);
        setTitle(R.string.add_card);

        int cardClass = getIntent().getIntExtra(EXTRA_CARD_CLASS, -1);
        // A missing class (-1) or an invalid one falls back to the current PayEnvironment state.
        if (!PayEnvironment.isValidMode(cardClass)) {
            cardClass = PayEnvironment.getState();
        }
        // May be null when the opener passed no list. It goes to the fragment as it is.
        ArrayList<BaseCardItem> cards = getIntent().getParcelableArrayListExtra(EXTRA_CARD_LIST);

        // After a configuration change the fragment is restored under FRAGMENT_TAG and reused.
        // Only a freshly created fragment receives the class and the list.
        fragment = (AddCardListFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = AddCardListFragment.newInstance(false, cardClass, cards);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, FRAGMENT_TAG).commit();
        }
        // Set on every create, so a restored fragment reports to this activity instance.
        fragment.setCallback(this);
    }

    public boolean isAlive() {
        // True only while the activity is neither finishing nor destroyed.
        return !isFinishing() && !isDestroyed();
    }

    /**
     * A card of the given type has been added: back to the opener with it.
     */
    @Override
    public void onCardClassChanged(int cardType) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CARD_TYPE, cardType);
        // PayEnvironment.categorize derives the class from the type, so the opener gets both
        // values.
        data.putExtra(EXTRA_CARD_CLASS, PayEnvironment.categorize(cardType));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The user's cards are not synced to this device yet: starts the sync, whose cards the card
     * list shows. Returns whether the card list has taken over from this screen, which it does not
     * while the picker is open.
     */
    @Override
    public boolean onRequestSyncCards() {
        // The sync starts only when all of these hold: not started here before, an account is
        // present, and the cards are neither synced nor syncing.
        if (!syncStarted && AccountUtils.hasMeizuAccount(getApplicationContext())
                && !SyncStateStore.isCardSynced(this) && !SyncStateStore.isCardSyncing(this)) {
            syncStarted = true;
            startService(new Intent(this, CardSyncService.class));
        }
        return false;
    }

    @Override
    public String getPageName() {
        return "page_add_card";
    }
}
