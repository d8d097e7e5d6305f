package homeitems;

import android.content.Context;

import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.view.item.VerticalIconTextView;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.List;

/**
 * The home page's card-manage section: a grid of card kinds (each entry's link names its card
 * type); updateCards marks (activates) the entries of the kinds the user holds a card of.
 */
public class CardNotifier extends GridItemsView {

    public CardNotifier(Context context) {
        super(context);
    }

    public void updateCards(List<BaseCardItem> cards) {
        for (VerticalIconTextView cell : cells) {
            // Cells whose item is not a HomeTypeDataModel.Item get -1, match no card and end up
            // not activated.
            int cardType = cell.item instanceof HomeTypeDataModel.Item
                    ? ((HomeTypeDataModel.Item) cell.item).getCardType() : -1;
            boolean held = false;
            // A null card list leaves every cell not activated.
            if (cards != null && cardType >= 0) {
                for (BaseCardItem card : cards) {
                    if (card != null && card.getCardType() == cardType) {
                        held = true;
                        break;
                    }
                }
            }
            // Every cell is set on each call, so kinds no longer held are turned off.
            cell.setActivated(held);
        }
    }
}
