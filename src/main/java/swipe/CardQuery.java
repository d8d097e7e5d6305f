/*
 * A lazily created singleton whose one method filters CardStore's cards and sorts them by last-use
 * time.
 */
package swipe;

import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stored cards of the given types, most recently used first; with availableOnly, cards
 * that cannot pay now are left out.
 */
public class CardQuery {
    private static volatile CardQuery instance;

    public static CardQuery getInstance() {
        if (instance == null) {
            synchronized (CardQuery.class) {
                if (instance == null) {
                    instance = new CardQuery();
                }
            }
        }
        return instance;
    }

    public List<BaseCardItem> queryCards(boolean availableOnly, int[] cardTypes) {
        List<BaseCardItem> result = new ArrayList<>();
        for (BaseCardItem card : CardStore.getCardsByTypes(cardTypes)) {
            // Null entries from the store are always skipped, whatever availableOnly says.
            if (card != null && (!availableOnly || card.isAvailable())) {
                result.add(card);
            }
        }
        // Descending by getLruTime: cards used at 300 and 100 come out 300 first. Equal times keep
        // store order, because List.sort is stable.
        result.sort((a, b) -> Long.compare(b.getLruTime(), a.getLruTime()));
        return result;
    }
}
