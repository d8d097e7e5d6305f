package fragments;

import android.os.Bundle;

import com.meizu.mznfcpay.cardlist.AddCardListFragment;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;

/**
 * The add-card list for bus codes (card class 2): the bus-code kinds the user can add, greyed out
 * when one is already among the opened cards. The source says which entry opened it.
 */
public class AddBusCodeFragment extends AddCardListFragment {

    private static final String ARG_SOURCE = "arg_source";

    public static AddBusCodeFragment newInstance(boolean showTitle, ArrayList<BaseCardItem> openedCards, int source) {
        AddBusCodeFragment fragment = new AddBusCodeFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_show_title", showTitle);
        // Card class 2 selects the bus-code kinds.
        args.putInt("card_class", 2);
        // The opened cards go under the key arg_card_count; they decide which kinds are greyed
        // out.
        args.putParcelableArrayList("arg_card_count", openedCards);
        // Tells which entry opened the list.
        args.putInt(ARG_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }
}
