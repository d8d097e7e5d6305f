/*
 * Works out a Boolean for one aid and delivers it on the UI thread. Any aid other than the one
 * constant gives false. On devices where the static BuildExt flag is false, the answer is true. On
 * flagged devices the answer comes from a stored preference, or from asking the SE whether a given
 * security domain exists, with the answer then stored.
 */
package com.meizu.mznfcpay.buscard.job.se;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.tsmagent.se.SEManager;

public class CheckShiftJob extends AbsSeAccessJob<Boolean> {
    public static final String TAG = "CheckShiftJob";

    private String aid;

    public CheckShiftJob(String aid, ResponseCallback<Boolean> callback) {
        super(new Params(JobPriority.PRIORITY_MEDIUM).setRequiresNetwork(false), callback);
        this.aid = aid;
    }

    @Override
    public void doInBackground() throws Throwable {
        if(false == TextUtils.equals(aid, "535A542E57414C4C45542E454E56")) {
            this.result = false;
        } else {
            // Reads a static field through reflection, so the BuildExt class does not have to be
            // referenced at compile time.
            boolean isMx5 = (boolean) com.meizu.cloud.common.reflect.ReflectHelper.getStaticField("android.os.BuildExt", "IS_MX5_PRO");
            if(false == isMx5) {
                this.result = true;
            } else {
                // Use the stored flag if present, otherwise ask the SE and store the answer
                if(AppPrefs.hasDmFlagStored(getApplicationContext())) {
                    // When the stored flag is true, result is left unset here.
                    if (!AppPrefs.isDmFlag(getApplicationContext())) {
                        result = true;
                    }
                } else {
                    SEManager sem = SEManager.getInstance(getApplicationContext(), null);
                    if (sem != null) {
                        // A return of 0 gives true and stores false. A return of 1 stores true and
                        // leaves result unset. Any other value stores nothing, so the SE is asked
                        // again on the next run.
                        int ret = sem.hasSD("A0000003B0444D53442053425400");
                        if (ret == 0) {
                            result = true;
                            AppPrefs.setDmFlag(getApplicationContext(), false);
                        } else if (ret == 1) {
                            AppPrefs.setDmFlag(getApplicationContext(), true);
                        }
                    }
                }
            }
        }

        // Every branch reaches this point, including those that left result unset.
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
