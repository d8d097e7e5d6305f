package com.meizu.mznfcpay.cardlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meizu.mznfcpay.R;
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
        setContentView(R.layout.activity_manage_cards);

        int cardType = getIntent().getIntExtra(EXTRA_CARD_TYPE, -1);
        List<BaseCardItem> cards = getIntent().getParcelableArrayListExtra("card_list");
        List<String> names = new ArrayList<>();
        if (cards != null) {
            for (BaseCardItem card : cards) {
                if (card != null && (cardType == -1 || card.getCardType() == cardType)) {
                    names.add(card.getCardName());
                }
            }
        }
        ListView listView = findViewById(R.id.manage_card_list);
        listView.setEmptyView(findViewById(R.id.manage_card_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public String getPageName() {
        return "page_manage_cards";
    }
}
