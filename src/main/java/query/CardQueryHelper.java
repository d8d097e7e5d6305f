package query;

import com.meizu.cardwallet.buscard.BusConstants;
import com.meizu.cardwallet.data.snbdata.CardQueryResult;
import com.meizu.mznfcpay.buscard.job.se.CardQueryJob;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.job.ResponseCallback;

/**
 * Live reads of a transit card on the SE, for the screens that must check the card before they act
 * on it (deleting a card with a trip in progress or a negative balance is refused).
 */
public final class CardQueryHelper {

    private CardQueryHelper() {
    }

    /** Cards whose trip state and balance are kept on the card itself: read them before a delete. */
    public static boolean needsQueryBeforeDelete(String aid) {
        // The constants come first, so a null aid gives false.
        return BusConstants.SZT_AID.equals(aid) || BusConstants.LNT_NEW_AID.equals(aid);
    }

    /**
     * Queues a card query; the callback gets the card's CardQueryEntity through onValue, or null when
     * the card could not be read.
     */
    public static void queryCard(String aid, final ResultCallback callback) {
        // Returns at once. The answer comes later, when the SE job manager runs the job.
        SeJobManager.getInstance().addJob(new CardQueryJob(aid, new ResponseCallback<CardQueryResult>() {
            @Override
            public void onResponse(CardQueryResult result) {
                if (callback != null) {
                    // A null callback is allowed. A failed read gives null instead of an entity.
                    callback.onValue(result == null ? null : result.cardEntity);
                }
            }
        }));
    }
}
