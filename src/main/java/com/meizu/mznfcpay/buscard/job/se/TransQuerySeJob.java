/*
 * Fetches the card's transaction records for one aid through the Snowball API proxy, stores the
 * consumption records as local trade entries, and hands the full record list to the callback.
 * Parsing, saving and delivery happen in one pass of doInBackground, and a throw is never retried.
 */
package com.meizu.mznfcpay.buscard.job.se;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.TransQuerySeRecord;
import com.meizu.cardwallet.data.snbdata.TransQuerySeRecordResp;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.model.TradeItem;

import java.util.List;
import java.util.UUID;

public class TransQuerySeJob extends AbsSeAccessJob<List<TransQuerySeRecord>>{
    public static final String TAG = "TransQuerySeJob";
    private String aid;
    private TradeDao mTradeDao;


    public TransQuerySeJob(String aid, ResponseCallback<List<TransQuerySeRecord>> callback) {
        super(new Params(JobPriority.PRIORITY_MEDIUM).setRequiresNetwork(false), callback);
        this.aid = aid;
        mTradeDao = new TradeDao(MeizuPayApp.getInstance());
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        String json = mSnowballApiProxy.transQuerySE(aid);
        TransQuerySeRecordResp resp = SnbResultParser.parseSnbObject(json, TransQuerySeRecordResp.class);
        // If parsing yields null, result is left unset; save2Db then does nothing when result is
        // null, and the callback still gets a response.
        if(resp != null){
            result = resp.getRecords();
        }
        save2Db();
        deliverResponse();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return new RetryConstraint(false);
    }

    private void save2Db(){
        if(result != null){
            for(TransQuerySeRecord record : result){
                // Only consumption records become trades; other transaction types are passed to
                // the callback but not stored.
                if(record.isTransactionTypeConsume()){
                    long amount = 0;
                    try{
                        amount = Long.parseLong(record.getTransaction_amount());
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                    // Each saved record gets a new random id, so repeated queries of the same
                    // record produce separate trade rows.
                    String tradeId = "bus_pay_" + UUID.randomUUID();
                    TradeItem tradeItem = new TradeItem(record.getTransaction_time(), null,
                            (int) amount, "1000", tradeId,
                            "0000", aid);
                    mTradeDao.saveTrade(tradeItem, "bus_pay");
                }
            }
        }
    }
}
