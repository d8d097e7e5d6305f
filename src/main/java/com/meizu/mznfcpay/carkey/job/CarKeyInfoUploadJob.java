/*
 * Uploads a display label for each given car key to the server, with one request per key. The
 * constructor copies each item's card AID, and a label derived from its card name, into mInfos.
 * doInBackground then posts an instanceID and carName pair for each entry and delivers on the UI
 * thread.
 */
package com.meizu.mznfcpay.carkey.job;

import android.util.Pair;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarKeyLabelUtils;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;

import java.util.ArrayList;
import java.util.List;

import log.Logger2;

public class CarKeyInfoUploadJob extends AbsMeizuPayJob<Boolean> {

    private static final String TAG = "CarKeyInfoUploadJob";

    private List<SnbSeCardInfo.ExtraInfo> mInfos = new ArrayList<>();

    public CarKeyInfoUploadJob(List<CarKeyItem> items, JobCallback<Boolean> jobCallback) {
        // Requires network and is keyed by TAG alone, so every upload job shares one
        // single-instance id whatever items it carries.
        super(new Params(JobConfig.PRIORITY_DEFAULT).singleInstanceBy(TAG).setRequiresNetwork(true),
                jobCallback);

        for (CarKeyItem item : items) {
            SnbSeCardInfo.ExtraInfo extraInfo = new SnbSeCardInfo.ExtraInfo();
            extraInfo.instanceID = item.getCardAid();
            extraInfo.cardLabel = CarKeyLabelUtils.toCardLabel(item.getCardName());
            mInfos.add(extraInfo);
        }
    }

    private List<Pair<String, String>> buildUploadInfo(SnbSeCardInfo.ExtraInfo info) {
        List<Pair<String, String>> requestParams = new ArrayList<>();
        requestParams.add(Pair.create("instanceID", info.instanceID));
        requestParams.add(Pair.create("carName", info.cardLabel));
        return requestParams;
    }

    @Override
    public void doInBackground() throws Throwable {
        Logger2.debug(this, "doing...");
        for (SnbSeCardInfo.ExtraInfo info : mInfos) {
            List<Pair<String, String>> requestParams = buildUploadInfo(info);
            try {
                // t is overwritten for each entry, so the delivered value is the result of the
                // last upload that did not throw. With no entries, or when every call throws, t
                // keeps its prior value.
                t = MzCarKeyServerAccess.uploadCarKeyInfo(requestParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Logger2.debug(this, "done!!!");
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
