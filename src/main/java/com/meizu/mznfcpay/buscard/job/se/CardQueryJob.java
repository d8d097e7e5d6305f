/*
 * Reads a card's number and balance from the SE applet for aid, writes them to the local card
 * table and delivers a CardQueryResult. doInBackground parses the reply twice: first into the
 * result wrapper, then, on success, into the card entity. For BJT cards it makes a second call for
 * the full card number. A parsed entity without a card number throws SEJobException, which
 * shouldReRunOnThrowable retries a limited number of times. Otherwise save2Db stores the data
 * before delivery.
 */
package com.meizu.mznfcpay.buscard.job.se;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.BusConstants;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.CardQueryEntity;
import com.meizu.cardwallet.data.snbdata.CardQueryResult;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.BaseCardItem;

public class CardQueryJob extends AbsSeAccessJob<CardQueryResult> {

    public static final String TAG = "CardQueryJob";

    /**
     * A retry is allowed only while runCount is below this value.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private CardDaoImpl mCardDao;
    private String mAid;

    public CardQueryJob(String aid, ResponseCallback<CardQueryResult> callback) {
        // groupBy(TAG) makes the queue run CardQueryJobs one at a time. The query needs no
        // network.
        super(new Params(JobPriority.PRIORITY_MEDIUM).setRequiresNetwork(false).groupBy(TAG), callback);
        mAid = aid;

        mCardDao = new CardDaoImpl(MeizuPayApp.getAppContext());
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        String response = mSnowballApiProxy.cardQuery(mAid, "card_number", "balance");
        Log.v(TAG, "cardQuery(): " + response);

        // A null reply parses to null. The checks below then skip parsing and saving, and only
        // delivery runs.
        result = new Gson().fromJson(response, CardQueryResult.class);

        if (result != null && result.isSuccess()) {
            // The entity is parsed from the same response string and only when the wrapper reports
            // success.
            result.cardEntity = SnbResultParser.parseSnbObject(response, CardQueryEntity.class);
        }
        if (result != null && result.cardEntity != null) {
            CardQueryEntity cqe = result.cardEntity;
            // Tags the entity with this job's aid, because save2Db uses getInstance_id() as the
            // row key.
            cqe.setInstance_id(mAid);
            // BJT cards need the full card number queried separately
            if (BusConstants.isBJTBusCard(mAid)) {
                // A failure in the full-number call is only printed. The empty-number check below
                // decides whether the run fails.
                try {
                    String getFullCardNoResponse = mSnowballApiProxy.getFullCardNo(mAid, mAccountId);
                    CardQueryEntity.BMACCardNumber entity = SnbResultParser.parseSnbObject(getFullCardNoResponse, CardQueryEntity.BMACCardNumber.class);
                    if (entity != null) {
                        cqe.setCard_number(entity.getCard_no());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(cqe.getCard_number())) {
                // Throws before save2Db and delivery, so the callback gets nothing from this run
                // and the retry policy takes over.
                throw new SEJobException("card has been personalized but query card number failed");
            }

            save2Db();
        }

        // Also reached when result is null or has no entity; in that case nothing is saved.
        deliverResponse();
        Log.v(TAG, "cardQuery() out");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Only SEJobException is retried. For example, runs with runCount 1 and 2 return RETRY,
        // and runCount 3 cancels. Every other throwable cancels at once.
        if (throwable instanceof SEJobException) {
            if (runCount < MAX_RETRY_COUNT) {
                return RetryConstraint.RETRY;
            }
        }
        return RetryConstraint.CANCEL;
    }

    private void save2Db() {
        if (result == null || result.cardEntity == null) {
            return;
        }

        Log.d(TAG, "save2Db() startDate: " + result.cardEntity.getStartdate());
        String aid = result.cardEntity.getInstance_id();
        String cardNumber = result.cardEntity.getCard_number();
        int balance = result.cardEntity.getBalance();

        // Sized for the three columns it may hold: card_number, card_balance and ext_data.
        ContentValues values = new ContentValues(3);
        values.put("card_number", cardNumber);
        values.put("card_balance", balance);

        // ext_data is written only when the stored card is a BusCardItem. Other card types get
        // only the number and balance.
        BaseCardItem cardItem = CardStore.getCardByAid(aid);
        if (cardItem instanceof BusCardItem) {
            BusCardItem busCardItem = (BusCardItem) cardItem;
            busCardItem.setStartDate(result.cardEntity.getStartdate());
            busCardItem.setValidity(result.cardEntity.getValidity());
            // Reads ext_data from the item after start date and validity have been set on it
            // above.
            values.put("ext_data", busCardItem.getExtData());
        }

        mCardDao.updateCardByAid(aid, values);
    }
}
