/*
 * Builds the update prompt for a found version and, when the user accepts, starts a download
 * through the update service while showing a cancellable progress dialog. With a result listener
 * present, the service's callback is posted onto the main looper, the dialog is dismissed, and the
 * outcome becomes a listener result or an install prompt for the downloaded file. Without a
 * listener, the download starts with no response object, no handler or dialog exists, and no
 * result is reported. Usage actions are recorded at each prompt choice and on cancel.
 */
package com.meizu.update.display;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.R;
import com.meizu.update.component.UpdateResultListener;
import com.meizu.update.iresponse.IMzUpdateResponse;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.push.PushHelper;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.AppUtils;
import com.meizu.update.util.DialogUtils;

public class DownloadDisplay extends DisplayBase {
	
	private UpdateResultListener listener;
	
	private ProgressDialog progressDialog;
	
	private Handler       handler;
	
	/**
	 * Set when the user cancels the progress dialog; once set, any later service result is
	 * reported as "later" instead of being acted on.
	 */
	private boolean canceled;
	
	/**
	 * Passed into every usage record; when true, declining the prompt does not save the version as
	 * ignored.
	 */
	private boolean forced;
	
	private IMzUpdateResponse responseStub = new IMzUpdateResponse.Stub() {

		@Override
		public void onStatusChanged(int resultCode, Bundle bundle) throws RemoteException {
			//do nothing
		}

		@Override
		public void onResult(final int resultCode, final Bundle bundle) throws RemoteException {
			// The callback may run off the main thread, so the work is posted to the main-looper
			// handler, keeping dialog and listener calls on the UI thread.
			postToHandler(new Runnable() {
				@Override
				public void run() {
					DownloadDisplay.this.onResponse(resultCode, bundle);
				}
			});
		}
		
	};
	
	public DownloadDisplay(Context context, UpdateResultListener listener, UpdateInfo info, boolean displayFlag) {
		super(context, info);
		setDisplayFlag(displayFlag);
		this.listener = listener;
		if(this.listener != null) {
			// The handler and dialog exist only with a listener; postToHandler depends on this,
			// which holds because responseStub reaches the service only when the listener is
			// non-null.
			handler = new Handler(context.getMainLooper());
			progressDialog = DialogUtils.createProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.mzuc_downloading));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Marks the session canceled before stopping the service, so a result arriving
					// afterwards goes through onLater.
					canceled = true;
					UpdateUsageCollector.getInstance(DownloadDisplay.this.context).recordAction(UpdateUsageCollector.UpdateAction.Download_Del, DownloadDisplay.this.info.mVersionName);
					stopUpdateService();
				}
			});
		}
	}
	
	
	// 0: download finished, 1: later, 2: ignore
	private void onResponse(int resultCode, Bundle bundle) {
		// Dismissed first so the dialog closes whatever the result code or cancel state.
		dismissProgress();
		if(canceled) {
			onLater();
		} else {
			switch (resultCode) {
			case 0:
				// The service's "apk_path" entry is handed to an install prompt that installs at
				// once.
				String apkPath = bundle.getString("apk_path");
				InstallPromptDisplay installPromptDisplay = new InstallPromptDisplay(context, listener, info, apkPath);
				installPromptDisplay.installNow();
				break;
			case 1:
				onLater();
				break;		
			case 2:
				onIgnore();
				break;
			default:
				break;
			}
		}
	}
	
	public void setForced(boolean forced) {
		this.forced = forced;
	}
	
	protected void onLater() {
		if(listener != null) {
			listener.onResult(1, info);
		}
	}
	
	private void onIgnore() {
		if(listener != null) {
			listener.onResult(2, info);
		}
	}
	
	protected void startUpdate() {
		// Stays null without a listener, so the service is started with no response to call back.
		MzUpdateResponse response = null;
		if(listener != null) {
			response = new MzUpdateResponse(responseStub);
		}
		showProgress();
		MzUpdateComponentService.startDownload(context, info, response);
	}
	
	@Override
	public DisplayInfo buildDisplayInfo() {
		String title = TextUtils.isEmpty(getCustomTitle()) ? String.format(context.getString(R.string.mzuc_found_update_s), info.mVersionName) : getCustomTitle();
		String content = TextUtils.isEmpty(getCustomContent()) ? info.mVersionDesc :  getCustomContent();
		// On Wi-Fi the plain label is used; otherwise the update size is formatted into the
		// roaming label.
		String positiveStr = AppUtils.isWifiActive(context)?context.getResources().getString(R.string.mzuc_update_immediately):
												 String.format(context.getResources().getString(R.string.mzuc_update_immediately_roaming), info.mSize);
		String negativeStr = context.getResources().getString(R.string.mzuc_update_later);
		
		UpdateUsageCollector.getInstance(context).
			recordAppAction(UpdateUsageCollector.UpdateAction.UpdateDisplay_Alert, info.mVersionName, AppUtils.getAppVersionName(context, context.getPackageName()), forced);
		
		DisplayInfo displayInfo = new DisplayInfo(title, null, content, positiveStr, negativeStr, null, 
				new DisplayInfo.SelectedListener() {
					@Override
					public void onSelected(SelectedCode selectedCode) {
						switch (selectedCode) {
						case POSITIVE:
							UpdateUsageCollector.getInstance(context).recordAppAction(UpdateUsageCollector.UpdateAction.UpdateAlert_Yes, info.mVersionName, 
									AppUtils.getAppVersionName(context, context.getPackageName()), forced);
							startUpdate();
							break;
						case NEGATIVE:
							UpdateUsageCollector.getInstance(context).recordAppAction(UpdateUsageCollector.UpdateAction.UpdateAlert_No, info.mVersionName, 
									AppUtils.getAppVersionName(context, context.getPackageName()), forced);
							// Only a non-forced decline records the version as ignored; a CANCELED
							// dismissal never does, and both report "later".
							if(!forced) {
								PushHelper.saveIgnoredVersion(context, info.mVersionName);
							}
							onLater();
							break;
						case CANCELED:
							UpdateUsageCollector.getInstance(context).recordAppAction(UpdateUsageCollector.UpdateAction.UpdateAlert_No, info.mVersionName, 
									AppUtils.getAppVersionName(context, context.getPackageName()), forced);
							onLater();
							break;
						default:
							break;
						}
					}
				});
		return displayInfo;
	}
	
	private void postToHandler(Runnable runnable) {
		handler.post(runnable);
	}
	
	private void stopUpdateService() {
		MzUpdateComponentService.cancelDownload(context);
	}
	
	private void showProgress() {
		if(progressDialog != null) {
			progressDialog.show();
		}
	}
	
	private void dismissProgress() {
		// Any exception from dismissing is swallowed so result handling still continues.
		try {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

}
