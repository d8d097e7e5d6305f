/*
 * Sends an AID and its data to the parse call of the AbsSnowballJob proxy and gives the parsed
 * ConsumeParseEntity to the callback.
 */
package com.meizu.mznfcpay.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.ConsumeParseEntity;
import com.meizu.mznfcpay.buscard.job.AbsSnowballJob;
import com.meizu.mznfcpay.common.log.Logger;

/**
 * 消费解析
 */
public class ConsumeParseJob extends AbsSnowballJob<ConsumeParseEntity> {
    private static final String TAG = "ConsumeParseJob";

    private String aid;
    private byte[] data;

    public ConsumeParseJob(String aid, byte[] data, ResponseCallback<ConsumeParseEntity> response) {
        // High priority, with no group and no network requirement, unlike the SMS jobs.
        super(new Params(JobPriority.PRIORITY_HIGH), response);
        this.aid = aid;
        this.data = data;
    }

    @Override
    public void doInBackground() throws Throwable {
        String response = mSnowballApiProxy.consumeParse(aid, data);
        t = SnbResultParser.parseSnbObject(response, ConsumeParseEntity.class);

        // A response that does not parse leaves t null, and the callback still receives that null.
        if(t == null) {
            Logger.withTag(getTag()).error("error, raw response is: " + response);
        }

        // Delivered on the job's worker thread, not on the main thread.
        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
