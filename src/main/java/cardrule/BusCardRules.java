package cardrule;

import android.text.TextUtils;

import com.meizu.cardwallet.buscard.BusConstants;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.PreferenceUtils;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;

import log.Logger2;

/**
 * Rules on transit cards that the services for other apps share: which AIDs are transit cards,
 * the SP configuration kept per SP, and what happens to a card left half deleted or never opened.
 */
public class BusCardRules {
    private static final String TAG = "BusCardRules";

    /** The SP configuration saved the last time it was fetched ("" when never). */
    public static String getCachedSpConfig(String spId) {
        // The key is the prefix plus the SP id, e.g. spId "12" reads "sp_config_model_12".
        return PreferenceUtils.getString("sp_config_model_" + spId, "");
    }

    /** Chongqing transit card. */
    public static boolean isCqtAid(String aid) {
        // Null is false; case is ignored.
        return aid != null && aid.equalsIgnoreCase(BusConstants.CQT_AID);
    }

    /** A transit card: the card table keeps it with the transit card type. */
    public static boolean isBusCardAid(String aid) {
        // Null or empty aids are not transit cards, with no table lookup.
        if (TextUtils.isEmpty(aid)) {
            return false;
        }
        BaseCardItem card = CardStore.getCardByAid(aid);
        // False when the card table has no card for the aid; type 1 is a transit card.
        return card != null && card.getCardType() == 1;
    }

    /**
     * A card whose deletion began and was not confirmed, once the cards are synced: the card sync
     * did not bring it back, so its deletion stands; it is marked deleted (activation 24) on the
     * item and in the card table. result says the check ran.
     */
    public static void handleDeletingCard(BaseCardItem card, Object callback, Result result) {
        // card must not be null.
        Logger2.info(TAG, "handleDeletingCard " + card.getCardAid());
        // The item is marked first, so the caller's copy matches the table without a reload.
        card.setActivateStatus(24);
        new BaseCardItemStore(MeizuPayApp.getInstance()).updateActivateStatus(card.getCardAid(), -1, 24);
        // Reports the check as run once both updates are made; their outcome is not checked here.
        Result.setSuccess(result, true);
    }

    /** Removes the card from the phone's card list. */
    public static void removeLocalCard(BaseCardItem card) {
        Logger2.info(TAG, "removeLocalCard " + card.getCardAid());
        // The card table row is removed by the card's AID.
        new BaseCardItemStore(MeizuPayApp.getInstance()).removeCard(card.getCardAid());
    }
}
