/*
 * Shows a freshly created bank card with its status and keeps that view current until the page
 * closes. onCreate reads the card from the intent in parseIntentData, which also registers a
 * content observer on the card provider, and only then builds the views. On every provider change
 * the observer looks the card up again by its virtual card reference id and rebinds the status
 * view. onDestroy unregisters the observer. The finish button and back both just close the page.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.widget.CardWithStatusView;

public class BankCardCreatedFinishActivity extends AbsMeizuPayActivity implements View.OnClickListener{

    /**
     * Replaced by the observer with the newest row found for the same virtual card reference id.
     */
    private BankCardItem cardItem;
    private CardWithStatusView cardView;
    private TextView cardNameView;

    /**
     * Set only once parseIntentData has accepted the card. It stays null when the page finished
     * early, which is why onDestroy checks it.
     */
    private CardChangeObserver cardObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_created_finish);

        parseIntentData();

        // initViews dereferences cardItem, so a page that parseIntentData finished stops here.
        if (isFinishing()) {
            return;
        }
        initViews();
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cardObserver != null) {
            getContentResolver().unregisterContentObserver(cardObserver);
            cardObserver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_button:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the page directly rather than through the superclass handling.
        finish();
    }

    private void parseIntentData() {
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        cardItem = intent.getParcelableExtra("card_item_data");
        // A missing extra, or any card type other than 0, finishes the page and returns before the
        // observer is registered.
        if (cardItem == null || cardItem.getCardType() != 0) {
            Logger.error("Bus card can not start BankcardCreatedFinishActivity");
            finish();
            return;
        }

        // The main-looper handler delivers onChange on the UI thread. Passing true also reports
        // changes to any URI below the card authority.
        cardObserver = new CardChangeObserver(new Handler(Looper.getMainLooper()));
        getContentResolver().registerContentObserver(Provider.cardAuthorityUri, true, cardObserver);
    }

    private void initViews() {
        cardView = (CardWithStatusView) findViewById(R.id.card_with_status_view);
        cardView.bindData(cardItem);

        cardNameView = (TextView) findViewById(R.id.card_name_tv);
        // The card name fills the placeholder in the tip string.
        cardNameView.setText(getString(R.string.card_create_finish_tip_text, cardItem.getCardName()));

        Button button = (Button) findViewById(R.id.main_button);
        button.setText(R.string.finished);
        button.setOnClickListener(this);
    }

    private void setupActionBar() {
        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.add_bank_card);
        }
    }

    @Override
    public String getPageName() {
        return "page_bank_apply_finish";
    }

    public static Intent createIntent(Context context, BaseCardItem cardItem) {
        Intent intent = new Intent(context, BankCardCreatedFinishActivity.class);
        // Stored under the same key that parseIntentData reads back.
        intent.putExtra("card_item_data", cardItem);
        return intent;
    }

    class CardChangeObserver extends ContentObserver {

        CardChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Logger.info("db change in aimCard");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs a database query on the UI thread. If no row matches, for example after
                    // the card was removed, the old item stays on screen.
                    BankCardItem newItem = BankCardDao.queryByRefId(
                            BankCardCreatedFinishActivity.this, cardItem.getVirtualCardRefId());
                    if (newItem != null) {
                        cardItem = newItem;
                        cardView.bindData(cardItem);
                    }
                }
            });
        }
    }
}
