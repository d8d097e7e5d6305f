/*
 * Shows the card given in the intent, or finishes at once when parseParams finds none. Otherwise
 * it builds the views and shows the card's texts, and when the subclass allows it starts the trade
 * records loader and watches the card table. A change under Provider.cardUri calls loadCardData,
 * which by default reads the card again by its aid. It then either rebinds the card through
 * updateCardState and bindCardInfo or calls onCardItemNotFound. The static createIntent overloads
 * pick the detail activity from the card's class, and the subclass's answers decide which menu
 * entries show.
 */
package com.meizu.mznfcpay.carddetail;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.alipaycode.model.AlibusCardItem;
import com.meizu.mznfcpay.alipaycode.ui.activity.AlibusAccountDetailActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.PayAccountDetailActivity;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.BankPaycodeCardItem;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardDetailActivity;
import com.meizu.mznfcpay.bankcard.ui.activity.BankPaycodeDetailActivity;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.CarKeyDetailsActivity;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.dcep.ui.DcepDetailsActivity;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.eid.ui.activity.EIDPresentationActivity;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.ui.EntranceCardDetailsActivity;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.widget.CardWithStatusView;

/**
 * Base of the card detail screens: shows the card passed in the intent with its status, name,
 * number and service number, its trade records (a loader the screen gives), and a delete action.
 * A screen supplies the card's texts and carries out the delete in {@link #onDeleteCard()}.
 */
public abstract class BaseCardDetailActivity extends AbsMeizuPayActivity {

    /**
     * The key under which the card travels in every intent built here; parseParams reads it back.
     */
    public static final String EXTRA_CARD_ITEM = "card_item";
    /**
     * Id of the trade records loader in this activity's LoaderManager.
     */
    private static final int LOADER_TRADES = 0x0101;

    protected BaseCardItem cardItem;
    protected CardWithStatusView cardWithStatusView;
    protected TextView cardNameText;
    protected TextView cardNumberText;
    protected TextView serviceNumberText;
    protected RecyclerView tradeList;
    /** Where the screen was opened from (the intent's "from" extra, e.g. an add flow's page). */
    protected String sourcePage;

    /**
     * Set only when needsCardObserver is true, and cleared in onDestroy after it is unregistered.
     */
    private ContentObserver cardObserver;

    /** The card this screen shows (others, e.g. the car key service proxy, ask which card is in front). */
    public BaseCardItem getCardItem() {
        return cardItem;
    }
    /** Runs the card queries of {@link #loadCardData()} off the main thread. */
    protected AsyncQueryHandler queryHandler;

    public static Intent createIntent(Context context, BaseCardItem cardItem,
                                      Class<? extends BaseCardDetailActivity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_CARD_ITEM, cardItem);
        return intent;
    }

    /** The detail page of the card's kind; a kind with none (or no card) gives an intent with no page. */
    public static Intent createIntent(Context context, BaseCardItem cardItem) {
        Intent intent = new Intent().putExtra(EXTRA_CARD_ITEM, cardItem);
        // The instanceof checks run in order and the first match wins; a null card matches none,
        // so page is null.
        Class<?> page = cardItem instanceof CarKeyItem ? CarKeyDetailsActivity.class
                : cardItem instanceof DcepCardItem ? DcepDetailsActivity.class
                : cardItem instanceof EIDCardItem ? EIDPresentationActivity.class
                : cardItem instanceof BankCardItem ? BankCardDetailActivity.class
                : cardItem instanceof BankPaycodeCardItem ? BankPaycodeDetailActivity.class
                : cardItem instanceof EntranceCardItem ? EntranceCardDetailsActivity.class
                : cardItem instanceof AliCardItem ? PayAccountDetailActivity.class
                : cardItem instanceof AlibusCardItem ? AlibusAccountDetailActivity.class : null;
        // setClass returns the same intent, so the card extra put above is kept.
        return page == null ? intent : intent.setClass(context, page);
    }

    /** As {@link #createIntent(Context, BaseCardItem)}; newCard (the card was just opened) goes as the "new_card" extra. */
    public static Intent createIntent(Context context, BaseCardItem cardItem, boolean newCard) {
        // The extra is added whether or not a page was found.
        return createIntent(context, cardItem).putExtra("new_card", newCard);
    }

    /**
     * Same as the two-argument createIntent, as is newIntent below.
     */
    public static Intent buildDetailIntent(Context context, BaseCardItem cardItem) {
        return createIntent(context, cardItem);
    }

    public static Intent newIntent(Context context, BaseCardItem cardItem) {
        return createIntent(context, cardItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a missing card closes the screen without inflating the
        // layout or starting the loader or the observer.
        if (!parseParams()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_card_detail);
        // Must come before bindCardInfo, which writes into the views found here.
        initViews();
        bindCardInfo();
        if (isTradeListEnabled()) {
            // tradeCallbacks is a field set when the activity is constructed, so it is ready here;
            // the subclass's createLoader supplies the cursor that createTradeAdapter turns into
            // the list.
            LoaderManager.getInstance(this).initLoader(LOADER_TRADES, null, tradeCallbacks);
        }
        if (needsCardObserver()) {
            // The main-looper Handler makes onChange run on the main thread, so loadCardData may
            // touch views.
            cardObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    loadCardData();
                }
            };
            // With notifyForDescendants true, a change reported for any URI under Provider.cardUri
            // triggers a reload.
            getContentResolver().registerContentObserver(Provider.cardUri, true, cardObserver);
            queryHandler = new AsyncQueryHandler(getContentResolver()) {
                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    BaseCardItem card = null;
                    if (cursor != null) {
                        // Only the first row is read; an empty cursor leaves card null, which is
                        // handled as a card that is gone.
                        if (cursor.moveToFirst()) {
                            card = CardRowMapper.readCard(cursor);
                        }
                        // Closed before the finishing check, so the cursor is released even when
                        // the screen has already closed.
                        cursor.close();
                    }
                    // A query can finish after the screen closed; then no view is updated.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (card != null) {
                        updateCardState(card);
                    } else {
                        onCardItemNotFound();
                    }
                }
            };
        }
    }

    @Override
    protected void onDestroy() {
        // The observer exists only if needsCardObserver returned true in onCreate, so screens
        // without one skip this.
        if (cardObserver != null) {
            getContentResolver().unregisterContentObserver(cardObserver);
            cardObserver = null;
        }
        super.onDestroy();
    }

    /** Reads the card from the intent; false closes the screen. */
    protected boolean parseParams() {
        Intent intent = getIntent();
        // A missing extra gives null, which makes this method return false.
        cardItem = intent != null ? (BaseCardItem) intent.getParcelableExtra(EXTRA_CARD_ITEM) : null;
        sourcePage = intent != null ? intent.getStringExtra("from") : null;
        return cardItem != null;
    }

    protected void initViews() {
        cardWithStatusView = findViewById(R.id.card_with_status_view);
        cardNameText = findViewById(R.id.tv_card_name);
        cardNumberText = findViewById(R.id.tv_ecard_number);
        serviceNumberText = findViewById(R.id.tv_service_number);
        tradeList = findViewById(R.id.trade_list);
        tradeList.setLayoutManager(new LinearLayoutManager(this));
        View tradeHeader = findViewById(R.id.tv_trade_detail);
        tradeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTradeDetailClick();
            }
        });
        // The same flag that starts the loader in onCreate hides both the header and the list, so
        // a screen without trades shows neither.
        boolean tradesShown = isTradeListEnabled();
        tradeHeader.setVisibility(tradesShown ? View.VISIBLE : View.GONE);
        tradeList.setVisibility(tradesShown ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_service_number).setVisibility(shouldShowServiceNumber() ? View.VISIBLE : View.GONE);
    }

    /** Shows the card and its texts. */
    protected void bindCardInfo() {
        // Each view is checked for null, so an overridden initViews that leaves one unset still
        // binds the rest.
        if (cardItem == null) {
            return;
        }
        if (cardWithStatusView != null) {
            cardWithStatusView.bindData(cardItem);
        }
        if (cardNameText != null) {
            cardNameText.setText(getCardName());
        }
        if (cardNumberText != null) {
            String number = getCardNumber();
            cardNumberText.setText(number);
            // An empty or null number hides the number text instead of showing a blank line.
            cardNumberText.setVisibility(TextUtils.isEmpty(number) ? View.GONE : View.VISIBLE);
        }
        if (serviceNumberText != null) {
            serviceNumberText.setText(getServiceNumber());
        }
        // Runs last, after every text is set, on each bind, including those from updateCardState.
        onCardBound();
    }

    /** The card and its texts are shown (after each bind). */
    protected void onCardBound() {
    }

    /** The card changed in the database: the screen shows the new state. */
    protected void updateCardState(BaseCardItem baseCardItem) {
        // A null card is ignored, and the card already shown stays.
        if (baseCardItem != null) {
            cardItem = baseCardItem;
            bindCardInfo();
        }
    }

    /** Loads the card again; a screen may query its own way through {@link #queryHandler}. */
    protected void loadCardData() {
        reloadCard();
    }

    /** The card is no longer in the database. */
    protected void onCardItemNotFound() {
    }

    private void reloadCard() {
        // No current card means no aid to look up, and a closing screen is not refreshed.
        if (cardItem == null || isFinishing() || isDestroyed()) {
            return;
        }
        // Looks the card up by the aid of the card now shown, on the calling thread; from the
        // observer, that is the main thread.
        BaseCardItem card = new CardDaoImpl(getApplicationContext()).getCard(cardItem.getCardAid());
        if (card != null) {
            updateCardState(card);
        } else {
            onCardItemNotFound();
        }
    }

    protected abstract String getCardName();

    protected abstract String getCardNumber();

    protected abstract String getServiceNumber();

    /** Deletes the card; the screen reports the result. */
    protected abstract void onDeleteCard();

    protected abstract Loader<Cursor> createLoader();

    protected abstract RecyclerView.Adapter createTradeAdapter(Cursor cursor);

    /** The trade records row was tapped. */
    protected abstract void onTradeDetailClick();

    /**
     * Returning false skips the loader and hides the trade header and list.
     */
    protected boolean isTradeListEnabled() {
        return true;
    }

    /**
     * Returning false skips the observer and the query handler, so the shown card is not refreshed
     * from the database.
     */
    protected boolean needsCardObserver() {
        return true;
    }

    /**
     * Decides whether layout_service_number is shown.
     */
    protected boolean shouldShowServiceNumber() {
        return true;
    }

    /**
     * Read in onPrepareOptionsMenu to show or hide the fingerprint menu item.
     */
    protected boolean shouldShowFpVerifyToggle() {
        return false;
    }

    public boolean isDeletable() {
        return true;
    }

    /** Whether the delete entry shows; by default when the card may be deleted. */
    public boolean shouldShowDeleteEntry() {
        return isDeletable();
    }

    /** The card can be used (paid or opened with) now. */
    public boolean isCardUsable() {
        // False when there is no card or the card reports itself unavailable.
        return cardItem != null && cardItem.isAvailable();
    }

    /** The card's applet id, what the card's jobs are given. */
    protected String getCardId() {
        return cardItem == null ? null : cardItem.getCardAid();
    }

    /** Whether the title bar lies transparent over the card picture (light icons). */
    protected boolean isTransparentTitle() {
        return false;
    }

    /** The question of the delete dialog, and its delete button. */
    public String getDeleteTips() {
        return getString(R.string.card_detail_delete_confirm);
    }

    public String getDeleteButtonText() {
        return getString(R.string.card_detail_delete);
    }

    // ---- delete ----

    protected void showDeleteDialog() {
        // Only the positive button calls onDeleteCard; cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getDeleteTips())
                .setPositiveButton(getDeleteButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeleteCard();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    protected void showDeleteFailedDialog() {
        // A delete can fail after the screen has closed, and then no dialog is built.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.card_detail_delete_failed)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected void showMessage(int resId) {
        // The application context lets the toast show even if this screen finishes.
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.card_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each item may be missing from the menu; its visibility follows the subclass's answers
        // each time the menu is prepared.
        MenuItem fpItem = menu.findItem(R.id.fp_verify_toggle);
        if (fpItem != null) {
            fpItem.setVisible(shouldShowFpVerifyToggle());
        }
        MenuItem deleteItem = menu.findItem(R.id.delete_item);
        if (deleteItem != null) {
            deleteItem.setVisible(shouldShowDeleteEntry());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete only opens the confirmation; the card is deleted from the dialog.
        if (item.getItemId() == R.id.delete_item) {
            showDeleteDialog();
            return true;
        }
        // The home (up) button simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---- trade records ----

    private final LoaderManager.LoaderCallbacks<Cursor> tradeCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return createLoader();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Each cursor the loader delivers gets a new adapter.
            tradeList.setAdapter(createTradeAdapter(data));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // On reset the cursor is going away, so the list drops its adapter.
            tradeList.setAdapter(null);
        }
    };
}
