package repair;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.tsmagent.se.SEManager;

import log.Logger2;

/**
 * The repair of failed payments. The repair type is a mask of steps, run in this order: NFC must
 * be on, the secure element must answer (its CPLC is read), and the card to pay with (the given
 * card, else the default card) is made the active card on the SE again. The first step that fails
 * ends the repair. Runs off the main thread.
 */
public class RepairModel {
    private static final String TAG = "RepairModel";

    /**
     * Bit values, so one repair type can combine steps, e.g. STEP_NFC | STEP_SE = 3. A failure
     * returns the single bit of the failed step.
     */
    public static final int STEP_NFC = 1;
    public static final int STEP_SE = 2;
    public static final int STEP_DEFAULT_CARD = 4;

    private final Context context;

    public RepairModel(Context context) {
        this.context = context;
    }

    /**
     * @return 0 when every step of the type passed, else the step that failed
     */
    public int repair(int repairType, BaseCardItem card) {
        // Checked first. With NFC off, the later steps are not tried.
        if ((repairType & STEP_NFC) != 0 && !NfcUtils.isNfcEnabled(context)) {
            Logger2.i(TAG, "repair: NFC is off");
            return STEP_NFC;
        }
        // An empty or null CPLC means the SE did not answer.
        if ((repairType & STEP_SE) != 0 && TextUtils.isEmpty(SEManager.getInstance(context, null).getCplc())) {
            Logger2.i(TAG, "repair: SE does not answer");
            return STEP_SE;
        }
        if ((repairType & STEP_DEFAULT_CARD) != 0) {
            // The given card wins over the stored default card.
            BaseCardItem payCard = card != null ? card : DefaultCardManager.getInstance().getDefaultCard();
            // Without a card to pay with there is nothing to restore.
            if (payCard != null && !TextUtils.isEmpty(payCard.getCardAid())) {
                int res = SEManager.getInstance(context, null).setDefaultCard(payCard.getCardAid());
                Logger2.i(TAG, "repair: set default card " + payCard.getCardAid() + " res=" + res);
                // Any nonzero result of setDefaultCard counts as a failure.
                if (res != 0) {
                    return STEP_DEFAULT_CARD;
                }
            }
        }
        // Also 0 when no step bit is set, or when there is no card with an aid to restore.
        return 0;
    }
}
