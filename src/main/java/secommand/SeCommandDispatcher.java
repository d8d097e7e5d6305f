package secommand;

import android.text.TextUtils;

import com.meizu.mznfcpay.buscard.action.BusCardOpenAction;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.tsmagent.se.SEManager;

import cardissue.IssueCommandBuilder;
import log.Logger2;

/**
 * Starts the SE work of opening a transit card for a paid order, through the app's open flow
 * (BusCardOpenAction), which reports its end as OpenBusCardEvent.
 */
public class SeCommandDispatcher {
    private static final String TAG = "SeCommandDispatcher";

    /** A card already issued but not activated: the open flow resumes with its top-up. */
    public static void open(String aid, String orderNo, int amount, String cityCode, String phoneNumber) {
        Logger2.info(TAG, "open " + aid + " order " + orderNo + " amount " + amount);
        // A stored bus card for this aid means it was issued before, so retry resumes it with the
        // order.
        Object card = CardStore.getCardByAid(aid);
        if (card instanceof BusCardItem) {
            BusCardOpenAction.retry((BusCardItem) card, orderNo, phoneNumber);
        } else {
            // With no stored bus card, or a card of another kind, the full open flow runs with
            // city and phone.
            BusCardOpenAction.open(aid, orderNo, cityCode, phoneNumber);
        }
    }

    /** A new card: the security domain is created first when the command names one, then the card is issued. */
    public static void issue(IssueCommandBuilder command) {
        Logger2.info(TAG, "issue " + command.aid + " order " + command.orderNo);
        // Both the command and its aid are needed; without either, no domain is created and the
        // card is issued directly.
        if (!TextUtils.isEmpty(command.createCmd) && !TextUtils.isEmpty(command.createAid)) {
            SEManager.createAmsd(command.createCmd, command.createAid);
        }
        // An issue command passes no city or phone.
        BusCardOpenAction.open(command.aid, command.orderNo, null, null);
    }
}
