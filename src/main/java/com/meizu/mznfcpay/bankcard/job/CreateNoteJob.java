/*
 * Fetches text from a URL on the job queue and hands it to the caller's ResponseCallback on the UI
 * thread; when the URL is empty, the response is delivered without fetching.
 */
package com.meizu.mznfcpay.bankcard.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.bankcard.util.NoteCreator;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;

public class CreateNoteJob extends AbsMeizuPayJob<String> {

    public static final String TAG = "CreateNoteJob";
    private String mUrl;

    public CreateNoteJob(String url, ResponseCallback<String> requestCallback) {
        // singleInstanceBy lets the queue drop a new job while another with the same id still
        // waits, and the job runs only with network.
        super(new Params(JobPriority.PRIORITY_MEDIUM).singleInstanceBy("CreateNoteJob").setRequiresNetwork(true), requestCallback);
        mUrl = url;
    }

    @Override
    public void doInBackground() throws Throwable {
        // A user cancel skips both the fetch and the delivery, so the callback hears nothing.
        if (!isCanceledByUser()) {
            if (!TextUtils.isEmpty(mUrl)) {
                t = NoteCreator.fetchText(mUrl);
            }
            deliverResponseOnUiThread();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
