/*
 * Uploads identity fields of door cards to the server, one request per card. The constructor
 * copies each card's instance ID, type, account ID and hex-encoded name into ExtraInfo objects, so
 * later changes to the items do not reach the job. doInBackground turns each copy into four
 * name/value pairs and sends them in turn, then delivers t on the UI thread.
 */
package com.meizu.mznfcpay.entrancecard.job;

import android.util.Pair;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.entrancecard.StatusCodes;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.network.MzServerManager;

import java.util.ArrayList;
import java.util.List;

public class UploadCardInfoJob extends AbsMeizuPayJob<Boolean> {

    private static final String TAG = "UploadCardInfoJob";

    private List<SnbSeCardInfo.ExtraInfo> mInfos = new ArrayList<>();

    public UploadCardInfoJob(List<EntranceCardItem> uploadCards, ResponseCallback<Boolean> listener) {
        // Needs network before it runs, and is single-instance by TAG in the job queue, so a
        // second upload added while one is waiting is not queued.
        super(new Params(JobPriority.PRIORITY_MEDIUM).singleInstanceBy(TAG).setRequiresNetwork(true), listener);

        for (EntranceCardItem card : uploadCards) {
            SnbSeCardInfo.ExtraInfo info = new SnbSeCardInfo.ExtraInfo();
            info.instanceID = card.getCardAid();
            info.cardType = card.getType();
            info.flymeID = card.getFlymeUid();
            info.cardLabel = HexFieldCodec.hexEncode(card.getCardName());
            mInfos.add(info);
        }
    }

    // 这里提交4个字段，instanceID， cardLabel，cardType 和 flymeID
    private List<Pair<String, String>> buildUploadInfo(SnbSeCardInfo.ExtraInfo info) {
        List<Pair<String, String>> list = new ArrayList<>();
        list.add(Pair.create("instanceID", info.instanceID));
        list.add(Pair.create("cardLabel", info.cardLabel));
        // The card type is sent after conversion by StatusCodes.offsetCode, not as stored.
        list.add(Pair.create("cardType", "" + StatusCodes.offsetCode(info.cardType)));
        list.add(Pair.create("flymeID", "" + info.flymeID));
        return list;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        CardLog.log(this, "doing...");

        for (SnbSeCardInfo.ExtraInfo info : mInfos) {
            List<Pair<String, String>> uploadMsg = buildUploadInfo(info);
            try {
                // t is overwritten per card, so the delivered value is the answer of the last
                // upload that returned; a card whose upload throws is only logged and leaves t as
                // it was.
                t = MzServerManager.uploadEntranceCardInfo(uploadMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CardLog.log(this, "done!!!");
        // Reached even when every upload failed; with no cards, t is delivered without any request
        // being made.
        deliverResponseOnUiThread();
    }
}
