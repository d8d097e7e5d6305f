/*
 * Personal-center screen that lays out a list, an account view and a card view, then loads the
 * card list through a loader. Each load result is filtered to cards passing a uid check. It may
 * trigger one database update of security locks when card flags disagree with privacy mode. The
 * result is handed to the card view only when it differs from the list last shown. The card view
 * is chosen by device type before the loader starts, and the account view refreshes on every
 * resume.
 */
package com.meizu.mznfcpay.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bun.miitmdid.R;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.db.cardloader.CardListLoader;
import com.meizu.mznfcpay.homepage.view.HomeScrollView;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.PrivacyUtils;

import java.util.ArrayList;

import cardtask.CardTask;
import log.Logger2;

public class PersonalCenterActivity extends AbsMeizuPayActivity implements LoaderManager.LoaderCallbacks<ArrayList<BaseCardItem>> {
    private static final String TAG = "PersonalCenterActivity";

    private static final String EXTRA_OPENED_CARDS = "extra_opened_cards";

    public CardTask cardTask;
    public CardManagerView cardManagerView;
    public HomeScrollView scrollView;
    /**
     * Last list handed to the card view; it starts empty and is the baseline each load result is
     * compared against.
     */
    public ArrayList<BaseCardItem> cardItems = new ArrayList<BaseCardItem>();

    /**
     * Packs the given cards as a parcelable list extra under EXTRA_OPENED_CARDS.
     */
    public static Intent newIntent(Context context, ArrayList<BaseCardItem> cards) {
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_OPENED_CARDS, cards);
        return intent;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    public boolean needsLogin() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        PrivacyUtils.checkPrivacy(this);
        setContentView(R.layout.activity_personalcenter);

        // bind list view
        ListView listView = (ListView)findViewById(R.id.list);
        // The list view needs the activity to drive its feedback install flow.
        listView.setActivity(this);

        scrollView = (HomeScrollView)findViewById(R.id.scrollView);
        setupActionBarDivider(scrollView);
        scrollView.setScrollListener(new HomeScrollView.ScrollListener() {
            @Override
            public void onScrolled(int dy) {
            }
        });

        CardManagerView singleCardView = (CardManagerView) findViewById(R.id.card_list_single_card);
        CardManagerView multipleCardView = (CardManagerView) findViewById(R.id.card_list_multiple_card);

        // Pads show the single-card view and other devices the multiple-card one, and the other
        // view is hidden. The choice must be made before initLoader, since onLoadFinished writes
        // to cardManagerView.
        if (DeviceUtils.isPad(this)) {
            multipleCardView.setVisibility(View.GONE);
            cardManagerView = singleCardView;
        } else {
            singleCardView.setVisibility(View.GONE);
            cardManagerView = multipleCardView;
        }
        // Loader id 0 with no arguments; initLoader reuses an existing loader with that id rather
        // than creating a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * The action bar draws its divider (elevation) only once the content is scrolled under it.
     */
    private void setupActionBarDivider(HomeScrollView view) {
        final flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Elevation is one density-independent pixel converted to pixels, e.g. 3 px at
                    // density 3.0, and returns to 0 when scrolled back to the top.
                    actionBar.setElevation(scrollY > 0 ? getResources().getDisplayMetrics().density : 0);
                }
            });
        }
    }

    /**
     * Keeps non-null cards that pass matchFlymeUid, and a null list yields an empty one. A
     * mismatch is flagged when privacy mode is off and a secure card is not locked, or when
     * privacy mode is on and a card is locked. For example, privacy off with one secure unlocked
     * card leads to a single updateSecurityLock(false) call, however many cards match.
     */
    private ArrayList<BaseCardItem> filterMatchingCards(ArrayList<BaseCardItem> cards) {
        ArrayList<BaseCardItem> matchingCards = new ArrayList<BaseCardItem>();
        boolean needUpdateSecurityState = false;
        boolean isPrivacyModeOn = PrivacyUtils.isPrivacyModeOn(MeizuPayApp.getInstance());

        if (null != cards) {
            for (BaseCardItem c : cards) {
                if (null != c && c.matchFlymeUid()) {
                    matchingCards.add(c);
                    if ((!isPrivacyModeOn && c.isSecure() && !c.isSecurityLock())
                            || (isPrivacyModeOn && c.isSecurityLock())) {
                        needUpdateSecurityState = true;
                    }
                }
            }
        }

        if (needUpdateSecurityState) {
            CardDatabase.updateSecurityLock(isPrivacyModeOn);
        }

        return matchingCards;
    }

    @Override
    public void onDestroy() {
        if (this.cardTask != null) {
            cardTask.cancel();
        }
        super.onDestroy();
    }

    public boolean hasBottomBar() { return true; }

    @Override
    public String getPageName() {
        return "PersonalCenterActivity";
    }

    @Override
    public Loader<ArrayList<BaseCardItem>> onCreateLoader(int id, Bundle args) {
        // Uses the application context so the loader, which can outlive this activity instance,
        // does not hold on to it.
        return new CardListLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<BaseCardItem>> loader, ArrayList<BaseCardItem> list) {
        Logger2.i(TAG, "onLoadFinished() ...");
        ArrayList<BaseCardItem> matchingCard = filterMatchingCards(list);

        // Skipping an unchanged list keeps the card view from being reset on every reload.
        if (CardDatabase.isSameCardList(cardItems, matchingCard)) {
            Logger2.i(TAG, "onLoadFinished() no change, skip");
            return;
        }

        cardItems = matchingCard;
        cardManagerView.setCards(cardItems);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<BaseCardItem>> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        AccountView accountView = (AccountView)findViewById(R.id.account);
        // A layout without the account view is tolerated.
        if(accountView != null) {
            accountView.refresh();
        }
    }
}
