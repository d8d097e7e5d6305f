package com.meizu.mznfcpay.cardlist;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.homepage.HomepageFragment;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ScreenOffStatusManager;

import log.Logger2;
import notifier.CardNotifier;

/**
 * Lock-screen quick-pay page: shows the card bag over the keyguard when the NFC notification is
 * tapped on the lock screen. It closes when the screen goes off. While it is in the foreground, new
 * card list params arrive through CardNotifier instead of a new start.
 */
public class ScreenOffQuickPayActivity extends AbsMeizuPayActivity implements CardNotifier.Listener {

    private static final String TAG = "ScreenOffQuickPayActivity";

    private ScreenOffStatusManager screenOffManager;
    private CardListInitParams initParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_dummy_fragment);

        initParams = parseInitParams(getIntent());
        Logger2.info(TAG, "onCreate: " + initParams);

        screenOffManager = new ScreenOffStatusManager(this);
        screenOffManager.register(false);
        CardNotifier.register(this);

        if (getSupportFragmentManager().findFragmentByTag("HomepageFragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, HomepageFragment.newInstance(null), "HomepageFragment")
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onCardListParams(parseInitParams(intent));
    }

    @Override
    public void onCardListParams(CardListInitParams params) {
        initParams = params;
        Logger2.info(TAG, "onCardListParams: " + params);
        HomepageFragment fragment = (HomepageFragment) getSupportFragmentManager()
                .findFragmentByTag("HomepageFragment");
        if (fragment != null) {
            fragment.reload();
        }
    }

    /**
     * The params come from the intent that WakeUpHomeActivity passed through, or else from this
     * activity's own intent.
     */
    private CardListInitParams parseInitParams(Intent intent) {
        if (intent == null) {
            return CardListInitParams.create();
        }
        Intent passThrough = intent.getParcelableExtra("pass_through_intent");
        return CardListInitParams.create().withIntent(passThrough != null ? passThrough : intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CardNotifier.unregister(this);
        if (screenOffManager != null) {
            screenOffManager.unregister();
            screenOffManager = null;
        }
    }

    @Override
    public String getPageName() {
        return "page_screen_off_quick_pay";
    }
}
