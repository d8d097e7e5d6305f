/*
 * A trampoline screen: it maps the card_type extra to one add screen, passes all of its own extras
 * on, and finishes at once whether or not a screen was started.
 */
package com.meizu.mznfcpay.cardlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.alipaycode.ui.activity.AddAlibusAccountActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.AddPayAccountActivity;
import com.meizu.mznfcpay.bankcard.BankCardInfoInputActivity;
import com.meizu.mznfcpay.buscard.ui.activity.SupportedBusCardListActivity;
import com.meizu.mznfcpay.entrancecard.ui.RootActivity;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

/**
 * Opens the add flow of one card kind ("card_type" extra), for a caller that already knows the
 * kind (a web page link): bank 0, bus 1, pay code 3, door 4, bus code 31, the same screens the
 * add-card list opens. The other extras (card id, source, channel, ...) go on to that screen.
 * An unknown kind opens nothing.
 */
public class AddCardActivity extends AbsMeizuPayActivity {
    public static final String EXTRA_CARD_TYPE = "card_type";
    public static final String EXTRA_CARD_ID = "card_id";
    public static final String EXTRA_SOURCE = "source";

    /**
     * cardId and source travel as extras, and onCreate copies them on to the target screen.
     */
    public static Intent createIntent(Context context, int cardType, String cardId, String source) {
        Intent intent = new Intent(context, AddCardActivity.class);
        intent.putExtra(EXTRA_CARD_TYPE, cardType);
        intent.putExtra(EXTRA_CARD_ID, cardId);
        intent.putExtra(EXTRA_SOURCE, source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> target = null;
        // A missing extra reads as -1. Like any unlisted value, such as 2, it leaves target null.
        switch (getIntent().getIntExtra(EXTRA_CARD_TYPE, -1)) {
            case 0:
                target = BankCardInfoInputActivity.class;
                break;
            case 1:
                target = SupportedBusCardListActivity.class;
                break;
            case 3:
                target = AddPayAccountActivity.class;
                break;
            case 4:
                target = RootActivity.class;
                break;
            case 31:
                target = AddAlibusAccountActivity.class;
                break;
        }
        if (target != null) {
            Intent intent = new Intent(this, target);
            if (getIntent().getExtras() != null) {
                // Every extra is copied to the target screen, card_type included.
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
        // finish runs in every case, so this screen never stays on the back stack. With no target
        // the user is simply back at the opener.
        finish();
    }

    @Override
    public String getPageName() {
        return "page_add_card";
    }
}
