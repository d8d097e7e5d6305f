/*
 * Base for the app's job-queue jobs: a subclass sets t in doInBackground and then calls
 * deliverResponse or deliverResponseOnUiThread to give t to the callback. cancel() only silences
 * delivery by setting a flag and dropping the callback, and a job that throws is cancelled, never
 * retried, so its callback is not called.
 */
package com.meizu.mznfcpay.job;

import android.os.Looper;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.mznfcpay.common.handler.MainThreadHandler;
import com.meizu.mznfcpay.common.log.Logger;

/**
 * 所有joq job的基类
 */
public abstract class AbsMeizuPayJob<T> extends Job{

    /** 是否已被用户取消 */
    private boolean mCanceledByUser = false;

    private MainThreadHandler mUiHandler = new MainThreadHandler(Looper.getMainLooper());

    protected ResponseCallback<T> mResponse;
    /**
     * The result a subclass fills in before it delivers.
     */
    protected T t;

    public AbsMeizuPayJob(Params params, ResponseCallback<T> response) {
        // addTags() gives the params a tag set before the job takes its view of it, so the tag
        // added below is seen even when the params had none.
        super(params.addTags());
        params.addTags(new String[]{getTag()});

        mResponse = response;
    }

    public AbsMeizuPayJob(Params params) {
        this(params, null);
    }

    @Override
    public void onAdded() {
        Logger.withTag(getTag()).info("onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Logger.withTag(getTag()).info("onRun");

        doInBackground();
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.withTag(getTag()).info("onCancel");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable,
                                                    int runCount,
                                                    int maxRunCount) {
        Logger.withTag(getTag()).info("shouldReRunOnThrowable");
        // Any throwable ends the job at once, with no retry.
        return RetryConstraint.CANCEL;
    }

    protected void deliverResponse() {
        // Delivers only while not cancelled and with a callback; otherwise it just logs, so the
        // callback never receives a value after cancel().
        if(!mCanceledByUser && mResponse != null) {
            mResponse.onResponse(t);
        } else {
            Logger.withTag(getTag()).info("deliverResponse:" + mResponse + " mCanceledByUser: " + mCanceledByUser);
        }
    }

    protected void deliverResponseOnUiThread() {
        // mUiHandler is built on the main looper, so the callback runs on the main thread; the
        // cancel check happens then, not when the job posted it.
        mUiHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                deliverResponse();
            }
        });
    }

    /**
     * Does not stop work in progress; subclasses poll isCanceledByUser to skip it.
     */
    public void cancel() {
        Logger.withTag(getTag()).info("cancel()");
        mCanceledByUser = true;
        mResponse = null;
    }

    protected boolean isCanceledByUser() {
        return mCanceledByUser;
    }

    public abstract void doInBackground() throws Throwable;
    public abstract String getTag();


}
