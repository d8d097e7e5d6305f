package com.meizu.mznfcpay.buscode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.elterix.net.R;

import fragments.AddBusCodeFragment;

import java.util.ArrayList;

/**
 * Hosts AddBusCodeFragment and passes it the list of opened cards from the launching intent.
 */
public class BusCodeRootActivity extends AbsMeizuPayActivity {

    public static Intent createIntent(Context context, ArrayList<BaseCardItem> openedCards) {
        Intent intent = new Intent(context, BusCodeRootActivity.class);
        intent.putParcelableArrayListExtra("extra_opened_cards", openedCards);
        return intent;
    }

    @Override
    public String getPageName() {
        return "BusCodeRootActivity";
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscode_root_container);

        // This may be null if the intent was not built with createIntent, and it is passed on
        // unchanged.
        ArrayList<BaseCardItem> openedCards = getIntent().getParcelableArrayListExtra("extra_opened_cards");

        AddBusCodeFragment fragment = AddBusCodeFragment.newInstance(false, openedCards, 6);

        // A replace transaction keyed "ADD_BUS_CODE" is committed into R.id.container each time
        // onCreate runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "ADD_BUS_CODE").commit();
    }
}
