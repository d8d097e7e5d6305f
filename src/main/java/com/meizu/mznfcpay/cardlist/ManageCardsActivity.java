/*
 * Builds a simple ListView of card names each time the screen starts. The cards come from the
 * card_list extra or, without one, from CardStore. filterCards keeps those of the requested type,
 * and a tap passes the matching card to onShiftOutCard. The card_type extra is read again in both
 * onStart and filterCards, so both use the same type.
 */
package com.meizu.mznfcpay.cardlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's cards of one card type ("card_type" extra, -1 for all), taken from the cards the
 * opener passes as "card_list". With no such card the empty text shows.
 */
public class ManageCardsActivity extends AbsMeizuPayActivity {

    public static final String EXTRA_CARD_TYPE = "card_type";

    public static Intent createIntent(Context context, int cardType) {
        return new Intent(context, ManageCardsActivity.class).putExtra(EXTRA_CARD_TYPE, cardType);
    }

    public static Intent getStartIntent(Context context, int cardType) {
        return createIntent(context, cardType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. The content is filled in onStart.
        setContentView(R.layout.activity_manage_cards);
    }

    /** The list is filled each time the screen shows, so a card moved or removed meanwhile leaves it. */
    @Override
    protected void onStart() {
        super.onStart();
        int cardType = getIntent().getIntExtra(EXTRA_CARD_TYPE, -1);
        ArrayList<BaseCardItem> cards = getIntent().getParcelableArrayListExtra("card_list");
        if (cards == null) {
            // opened with no list: the cards of that type stored on this phone
            cards = CardStore.getCardsByTypes(cardType == -1 ? new int[0] : new int[]{cardType});
        }
        // Final so the click listener can index into it. Positions match because names is built
        // from shown in the same order.
        final List<BaseCardItem> shown = filterCards(cards);
        List<String> names = new ArrayList<>();
        for (BaseCardItem card : shown) {
            names.add(card.getCardName());
        }
        ListView listView = findViewById(R.id.manage_card_list);
        // When names is empty, the ListView shows manage_card_empty instead.
        listView.setEmptyView(findViewById(R.id.manage_card_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> onShiftOutCard(shown.get(position)));
    }

    /** The cards this screen lists: those of the asked card type. */
    public ArrayList<BaseCardItem> filterCards(ArrayList<BaseCardItem> cardItems) {
        int cardType = getIntent().getIntExtra(EXTRA_CARD_TYPE, -1);
        ArrayList<BaseCardItem> result = new ArrayList<>();
        // A null list gives an empty result, and null entries are skipped. For example, type 1
        // over cards of types 1, 2 and 1 keeps the first and third.
        if (cardItems == null) return result;
        for (BaseCardItem card : cardItems) {
            if (card != null && (cardType == -1 || card.getCardType() == cardType)) {
                result.add(card);
            }
        }
        return result;
    }

    /** A picked card; a screen that lists cards to shift out moves it from here. */
    public void onShiftOutCard(BaseCardItem item) {
    }

    @Override
    public String getPageName() {
        return "page_manage_cards";
    }
}
