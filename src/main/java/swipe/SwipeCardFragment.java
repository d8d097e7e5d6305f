/*
 * The params arrive through the fragment arguments and are read once in onCreate, or replaced
 * later by reload. Each load rebuilds openedCards from every stored card. showing and
 * verifyByPasswordShowing are static, so all instances share them and they can be read without an
 * instance; showing follows onResume and onPause.
 */
package swipe;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;

/**
 * The swipe-card (pay) page; it is showing while resumed. verifyByPasswordShowing is set while
 * its password check is on screen. It shows the opened cards for its params (card class, card to
 * put on top); reload takes new params and reads the cards again.
 */
public class SwipeCardFragment extends Fragment {
    private static final String ARG_PARAMS = "card_list_init_params";
    /**
     * Static and volatile, so any thread can read it; with two instances, whichever paused or
     * resumed last sets it.
     */
    private static volatile boolean showing;
    public static volatile boolean verifyByPasswordShowing;

    private CardListInitParams params;
    private final ArrayList<BaseCardItem> openedCards = new ArrayList<>();

    public static boolean isShowing() {
        return showing;
    }

    public static SwipeCardFragment newInstance(CardListInitParams params) {
        SwipeCardFragment fragment = new SwipeCardFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments and falls back to default
        // params.
        reload(getArguments() == null ? CardListInitParams.create()
                : (CardListInitParams) getArguments().getParcelable(ARG_PARAMS));
    }

    /** Takes the params and reads the stored cards (every kind) again, the target card (by ref id) first. */
    public void reload(CardListInitParams params) {
        this.params = params;
        // The list is cleared first, so each reload reflects only what the store holds at that
        // moment.
        openedCards.clear();
        for (BaseCardItem card : CardStore.getCardsByTypes()) {
            if (params != null && card.getVirtualCardRefId() != null
                    && card.getVirtualCardRefId().equals(params.targetCardRefId)) {
                // Each matching card goes to index 0, so if several share the ref id, the last one
                // read ends up first.
                openedCards.add(0, card);
            } else {
                openedCards.add(card);
            }
        }
    }

    public ArrayList<BaseCardItem> getOpenedCards() {
        // The live list is returned, so the next reload changes what the caller holds.
        return openedCards;
    }

    public CardListInitParams getCurrentParams() {
        return params;
    }

    @Override
    public void onResume() {
        super.onResume();
        showing = true;
    }

    @Override
    public void onPause() {
        showing = false;
        super.onPause();
    }
}
