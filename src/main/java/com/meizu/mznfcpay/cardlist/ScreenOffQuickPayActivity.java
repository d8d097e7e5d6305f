package com.meizu.mznfcpay.cardlist;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.util.ScreenOffStatusManager;

import log.Logger2;
import notifier.CardNotifier;

/**
 * Lock-screen quick-pay page: the card list (AllCardListActivity) for its card list params, shown
 * over the keyguard, for a screen-off start of the card list or a tap on the NFC notification on
 * the lock screen. It closes when the screen goes off. While it is in the foreground, new card list
 * params arrive through CardNotifier instead of a new start.
 */
public class ScreenOffQuickPayActivity extends AllCardListActivity implements CardNotifier.Listener {

    private static final String TAG = "ScreenOffQuickPayActivity";

    private ScreenOffStatusManager screenOffManager;
    private CardListInitParams initParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the params extra is already on the intent when the
        // parent reads it.
        passThroughParams(getIntent());
        super.onCreate(savedInstanceState);
        // Both calls need API 27 or later. The page then shows over the keyguard and wakes the
        // screen.
        setShowWhenLocked(true);
        setTurnScreenOn(true);

        initParams = parseInitParams(getIntent());
        Logger2.info(TAG, "onCreate: " + initParams);

        screenOffManager = new ScreenOffStatusManager(this);
        screenOffManager.register(false);
        CardNotifier.register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        passThroughParams(intent);
        super.onNewIntent(intent);
        // After setIntent, later getIntent calls return this intent rather than the first one.
        setIntent(intent);
        onCardListParams(parseInitParams(intent));
    }

    @Override
    public void onCardListParams(CardListInitParams params) {
        initParams = params;
        Logger2.info(TAG, "onCardListParams: " + params);
        reloadCards();
    }

    /** The card list reads its params from the intent WakeUpHomeActivity passed through. */
    private void passThroughParams(Intent intent) {
        // With a null intent or no pass-through extra, the intent is left unchanged.
        Intent passThrough = intent != null ? intent.getParcelableExtra("pass_through_intent") : null;
        if (passThrough != null) {
            // putExtra replaces any params extra the intent already had.
            intent.putExtra(CardListInitParams.EXTRA_KEY, CardListInitParams.create().withIntent(passThrough));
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
        // A pass-through intent takes precedence over this activity's own intent.
        return CardListInitParams.create().withIntent(passThrough != null ? passThrough : intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These undo the registrations made in onCreate. The manager is nulled so unregister runs
        // at most once.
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
