package com.meizu.mznfcpay.cardlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.homepage.newindex.CardListState;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.common.IpcCallback;
import com.meizu.mznfcpay.settings.GoToLoginActivity;
import com.meizu.cloud.base.utils.RootUtils;
import com.meizu.mznfcpay.util.ActivityUtils;
import com.meizu.mznfcpay.util.FlymeEnviroment;

import cardclass.CardClassDefaults;

import swipe.SwipeCardFragment;

import log.Logger2;

public class SwipeCardActivity extends AbsMeizuPayActivity {
    private static final String TAG = "SwipeCardActivity";

    private static final String PARAMS = "PARAMS";
    public String titleName;
    public CardListInitParams initParams;

    public SwipeCardFragment cardFragment;

    /**
     * The card class is written both inside the params and as a separate extra, so readers of
     * either one see it.
     */
    public static Intent createIntent(Context context, CardListInitParams initParams) {
        Intent intent = new Intent(context, SwipeCardActivity.class);
        intent.putExtra("card_list_init_params", initParams);
        intent.putExtra("card_class", initParams.cardClass);
        return intent;
    }

    @Override
    public String getPageName() {
        return null;
    }

    public final void attachCardFragment(CardListInitParams params) {
        // When the activity is recreated, the fragment manager has already restored the tagged
        // fragment, so it is reused to avoid adding a second copy.
        Fragment cardFragment = getSupportFragmentManager().findFragmentByTag("SwipeCardFragment");
        if (cardFragment != null) {
            this.cardFragment = (SwipeCardFragment) cardFragment;
        } else {
            this.cardFragment = SwipeCardFragment.newInstance(params);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_content, this.cardFragment, "SwipeCardFragment")
                    .commit();
        }
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a disallowed root device it returns before setting content, so initParams and
        // cardFragment stay null; the menu check and onRestoreInstanceState allow for this.
        if (RootUtils.isRooted(this)) {
            Logger2.warn(TAG, "ROOT Device is disallowed!!!");
            return;
        }
        setContentView(R.layout.activity_swipe_card);
        {
            final Intent intent = getIntent();
            if (intent != null) {
                initParams = (CardListInitParams) intent.getParcelableExtra("card_list_init_params");
                titleName = intent.getStringExtra("title_name");
            }
            // Missing or unreadable params fall back to defaults so the rest of onCreate can read
            // initParams.cardClass.
            initParams = initParams == null ? CardListInitParams.create() : initParams;
            Logger2.trace(TAG, "onCreate: params=" + initParams);
        }
        // An explicit title extra overrides the default title for the card class.
        if (TextUtils.isEmpty(titleName)) {
            setTitle(CardClassDefaults.titleOf(initParams.cardClass));
        } else {
            setTitle(titleName);
        }
        attachCardFragment(initParams);

        if (!AccountUtils.isLoggedIn()) {
            // Loads the cards once login succeeds, otherwise closes the task
            GoToLoginActivity.startLogin(this, new IpcCallback.Stub() {
                @Override
                public void onCallback(Bundle bundle) {
                    boolean result = "0000".equals(bundle.getString("loginResult"));
                    if (result) {
                        if (FlymeEnviroment.isSupported()) {
                            showLoading();
                        }
                        // The fragment reloads with params refreshed from the current intent after
                        // login succeeds.
                        cardFragment.reload(initParams.withIntent(getIntent()));
                    } else {
                        hideLoading();
                        // A failed or cancelled login closes every activity in this task.
                        finishAffinity();
                    }
                }
            }, 30000L);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Card class 5 gets no add-card action.
        if (initParams != null && initParams.cardClass == 5) {
            return true;
        }
        menu.add(Menu.NONE, R.id.id_add_card, 3, R.string.add_card)
                .setIcon(R.drawable.ic_add_circle)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.id_add_card) {
            // cardFragment and initParams stay null when onCreate returned early, so the action
            // does nothing then.
            if (cardFragment == null || initParams == null) {
                return true;
            }
            startActivity(
                    AddCardListActivity.newIntent(
                            this, cardFragment.getOpenedCards(), initParams.cardClass));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CardListState cardListState = CardListState.getInstance();
        // Params are saved only while the card list state is active; otherwise a stale PARAMS
        // entry is cleared so it is not restored.
        if (!cardListState.isAppBackground() && cardFragment != null && cardFragment.getCurrentParams() != null) {
            outState.putParcelable(PARAMS, cardFragment.getCurrentParams());
            Logger2.trace(TAG, "onSaveInstanceState: params: " + cardFragment.getCurrentParams());
        } else {
            outState.remove(PARAMS);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Null when onCreate returned early, for example on a disallowed root device.
        if (cardFragment == null) {
            Logger2.trace(TAG, "onRestoreInstanceState: mFragmentSwipe is null");
            return;
        }
        final CardListInitParams params = savedInstanceState.getParcelable(PARAMS);
        if (params != null) {
            Logger2.trace(TAG, "onRestoreInstanceState: params: " + params);
            // Restored params are merged with the current intent before reloading, so extras from
            // the intent still apply.
            cardFragment.reload(params.withIntent(getIntent()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!CardListState.getInstance().isAppBackground()) {
            // Refreshes the shared card list state on every resume while it is active, using code
            // 102.
            CardListState.getInstance().refresh(102);
        }
    }
}
