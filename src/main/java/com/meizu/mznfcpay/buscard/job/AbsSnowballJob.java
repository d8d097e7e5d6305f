package com.meizu.mznfcpay.buscard.job;

import android.os.Looper;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.common.handler.MainThreadHandler;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.job.ResponseCallback;

/**
 * An abstract job which is executed in background, and deliver result on UI
 * Thread
 *
 * @param <T>
 *            Type of result to be deliver in UI Thread
 */
public abstract class AbsSnowballJob<T> extends Job {

	protected SnowballApiProxy mSnowballApiProxy;
	protected ResponseCallback<T> mResponse;
	protected String mAccountId;

	protected T t; // data to be delivered on UI thread

	/**
	 * Built on the main looper, so responses always arrive on the UI thread.
	 */
	private MainThreadHandler mUiHandler = new MainThreadHandler(Looper.getMainLooper());
	private static final String TAG = "SnowballJob";

	public AbsSnowballJob(Params params, ResponseCallback<T> response) {
		super(params);
		// Every job is tagged with its subclass tag, so jobs can be found or cancelled by tag.
		params.addTags(new String[]{getTag()});
		mSnowballApiProxy = SnowballApiProxy.getInstance();
		this.mResponse = response;
	}

	/**
	 * Get tag of sub class
	 */
	public abstract String getTag();

	@Override
	public void onAdded() {
		Logger.tag(getTag()).info("onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		// Passing false reads the token; the account id may be null and subclasses must handle
		// that.
		mAccountId = new AuthTokenProvider().getTokenOrNull(false);
		doInBackground();
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		Logger.tag(getTag()).info("onCancel reason: " + cancelReason);
		if (throwable != null) {
			throwable.printStackTrace();
		}
		// Delivers t even when the job is cancelled, possibly still null, so the callback always
		// fires.
		deliverResponseOnUiThread();
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable arg0, int arg1, int arg2) {
		Logger.tag(getTag()).debug("shouldReRunOnThrowable");
		// The job decides not to rerun on a throwable and goes to onCancel.
		return RetryConstraint.CANCEL;
	}

	/** The signed-in account's token, read when the job began to run (null when signed out). */
	protected String getToken() {
		return mAccountId;
	}

	/**
	 * Do the works in background
	 */
	public abstract void doInBackground() throws Throwable;

	private volatile boolean mCanceledByUser;

	/**
	 * Only stops delivery; work already running in doInBackground continues to the end.
	 */
	public void cancel() {
		Logger.tag(getTag()).info("cancel()");
		mCanceledByUser = true;
		mResponse = null;
	}

	protected boolean isCanceledByUser() {
		return mCanceledByUser;
	}

	protected void deliverResponse() {
		if (mResponse != null) {
			mResponse.onResponse(t);
			// Clearing the callback makes delivery happen at most once, even if both the success
			// path and onCancel deliver.
			mResponse = null;
		}
	}

	protected void deliverResponseOnUiThread() {
		mUiHandler.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				deliverResponse();
			}
		});
	}
}
