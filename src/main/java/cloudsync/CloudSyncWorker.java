package cloudsync;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.entrancecard.StatusCodes;
import com.meizu.mznfcpay.entrancecard.cloudSync.AutoCloudCardCopyJob;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardOpenHelper;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.entrancecard.model.AppInfo;
import com.meizu.mznfcpay.entrancecard.model.AppInfoRegistry;
import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;
import com.meizu.mznfcpay.buscard.model.SnbCardListModel;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One cloud sync of the account's door cards: the TSM keeps, per account, the door cards it
 * issued with the info the app uploaded for them (label, type, owner). A card of that list that
 * is neither on this phone's SE (install status "2", which the card sync restores) nor in the
 * card table, and that was not given up (card status 0 or 2, as CopyCardHelper deletes them), is
 * issued again on this SE by an AutoCloudCardCopyJob and then stored as a door card. The copies
 * run one at a time on the SE job queue, on one thread of this run.
 */
public class CloudSyncWorker {
    /** How long one copy may take before the next card is tried. */
    private static final long COPY_TIMEOUT_SECONDS = 120;

    /**
     * Blocks the calling thread for the whole run, up to COPY_TIMEOUT_SECONDS for each card
     * copied.
     */
    public void sync() {
        Context context = MeizuPayApp.getAppContext();
        if (!AccountUtils.isLoggedIn() || !EntranceCardUtil.isEntranceCardSupported()) {
            SyncLogger.log("no account or no door cards here: nothing to restore");
            return;
        }
        String token = new AuthTokenProvider().getTokenOrNull(false);
        List<SnbSeCardInfo> cards = queryCloudCards(token);
        if (cards == null || cards.isEmpty()) {
            SyncLogger.log("no door card in the cloud");
            return;
        }
        CardDaoImpl cardDb = new CardDaoImpl(context);
        // One thread serves every copy of this run and is quit in the finally, even when a copy
        // throws.
        HandlerThread thread = new HandlerThread("CloudSyncWorker");
        thread.start();
        try {
            for (SnbSeCardInfo card : cards) {
                // Entries without extra info or instance id, or whose card type is unknown after
                // normalising, are not door cards to restore.
                if (card == null || card.extraInfo == null || TextUtils.isEmpty(card.instanceId)
                        || !CardStore.isValidCardType(StatusCodes.normalizeCode(card.extraInfo.cardType))) {
                    continue;
                }
                // Already on this SE, already in the card table, or given up (status 0 or 2):
                // nothing to copy.
                if ("2".equals(card.installStatus) || cardDb.hasCard(card.instanceId)
                        || card.extraInfo.cardStatus == 0 || card.extraInfo.cardStatus == 2) {
                    SyncLogger.log("skip " + card.instanceId + " install " + card.installStatus
                            + " status " + card.extraInfo.cardStatus);
                    continue;
                }
                // Returns only after the copy answers or times out, so the copies run one after
                // another.
                restore(context, card, token, thread);
            }
        } finally {
            thread.quit();
        }
    }

    /**
     * Null when the query fails or the list does not parse; sync treats that like an empty list.
     */
    private List<SnbSeCardInfo> queryCloudCards(String token) {
        SnowballApiProxy.createInstance(MeizuPayApp.getAppContext());
        String json = SnowballApiProxy.getInstance().cardListQuery(token);
        SnbResultModel model = JsonUtil.fromJson(json, SnbResultModel.class);
        if (model == null || !model.isSuccess()) {
            SyncLogger.log("card list query failed: " + json);
            return null;
        }
        SnbCardListModel list = SnbResultParser.parseSnbObject(json, new TypeToken<SnbCardListModel>() {
        });
        return list == null ? null : list.getCardList();
    }

    /** Issues the card again on the SE and stores it once the TSM says it is there. */
    private void restore(Context context, SnbSeCardInfo card, String token, HandlerThread thread) {
        String label = card.extraInfo.cardLabel;
        if (!TextUtils.isEmpty(label)) {
            // The decoded text, not the hex, goes into the copy and the stored card.
            label = HexFieldCodec.hexDecode(label);
        }
        AppInfo appInfo = AppInfoRegistry.findByInstanceId(card.instanceId);
        // The callback hands its result to this thread through the array; the latch opens once it
        // has run.
        final SnbResultModel[] result = new SnbResultModel[1];
        final CountDownLatch done = new CountDownLatch(1);
        SyncLogger.log("copy " + card.instanceId);
        SeJobManager.getInstance().addJob(new AutoCloudCardCopyJob(label, String.valueOf(card.extraInfo.cardType),
                card.instanceId, token, null, appInfo == null ? null : appInfo.appCode, model -> {
                    result[0] = model;
                    done.countDown();
                }, thread));
        try {
            // On timeout await just returns: result[0] stays null and the card counts as failed,
            // while the job is not cancelled here.
            done.await(COPY_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag stays set, so each later await throws at once and the remaining
            // cards of this run are skipped too.
            Thread.currentThread().interrupt();
            return;
        }
        if (result[0] == null || !result[0].isSuccess()) {
            SyncLogger.log("copy failed " + card.instanceId + ": " + result[0]);
            return;
        }
        // The stored card carries the SE instance id and the decoded label.
        card.extraInfo.instanceID = card.instanceId;
        card.extraInfo.cardLabel = label;
        EntranceCardOpenHelper.createCard(context, card.extraInfo);
        SyncLogger.log("restored " + card.instanceId);
    }
}
