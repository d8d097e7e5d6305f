/*
 * Fetches the user's card app list from the server in the background, keeps only entries whose
 * cardType is 1, pairs each with its locally stored card status, and hands the list to the
 * callback on the UI thread. When the server returns no model, no result is assigned but delivery
 * still runs.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.model.AppEntry;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.account.AuthTokenProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Get list from server
 */
public class GetAppListJob extends AbsMeizuPayJob<List<AppEntry>> {

	private CardDaoImpl mCardDaoImpl ;
	private static final String TAG = "GetAppListJob";

	public GetAppListJob(ResponseCallback<List<AppEntry>> response) {
		// Jobs sharing this group run one at a time, and the job waits until a network is
		// available.
		super(new Params(JobPriority.PRIORITY_MEDIUM).groupBy("GetAppListJob").setRequiresNetwork(true), response);
		// Used in doInBackground to look up each kept app's status by instanceId.
		mCardDaoImpl = new CardDaoImpl(MeizuPayApp.getAppContext());
	}

	@Override
	public void doInBackground() throws Throwable {

		GetAppListModel model = MzServerManager.getAppList(new AuthTokenProvider(MeizuPayApp.getAppContext()));
		if (model != null) {
			List<GetAppListModel.App> appList = model.getCardList();
			List<AppEntry> appEntries = new ArrayList<>(appList.size());
			if (!ListUtils.isNullOrEmpty(appList)) {
				for (GetAppListModel.App app : appList) {
					// Only cardType 1 entries are kept; other entries are left out of the result.
					if (app.cardType == 1) {
						appEntries.add(new AppEntry(app, mCardDaoImpl.getCardStatus(app.instanceId)));
					}
				}
			}
			t = appEntries;
		}

		// Reached on both paths, so the callback is invoked even when the model is null.
		deliverResponseOnUiThread();

	}

	@Override
	public String getTag() {
		return TAG;
	}
}
