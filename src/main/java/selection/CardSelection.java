package selection;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.model.BaseCardItem;

/** The card in front: the default card, the one the NFC field meets. */
public class CardSelection {

    /** The stored default card, null when there is none. */
    public static BaseCardItem getSelectedCard() {
        // Read from the database on each call; nothing is cached.
        return new CardDaoImpl(MeizuPayApp.getInstance()).getDefaultCard();
    }
}
