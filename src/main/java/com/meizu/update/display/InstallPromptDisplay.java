/*
 * Builds the prompt shown once an update package has finished downloading, offering to install it
 * now or later. When a result listener is supplied, the install goes to MzUpdateComponentService
 * with a binder callback, and a non-cancelable progress dialog covers the wait. The service's
 * action code is then passed to the main thread and turned into a listener result. Without a
 * listener, no handler or progress dialog is created and the install runs with no response object.
 * Results reach the listener as code 1 or 3.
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
import com.meizu.update.install.InstallHelper;
import com.meizu.update.iresponse.IMzUpdateResponse;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.AppUtils;
import com.meizu.update.util.DialogUtils;

public class InstallPromptDisplay extends DisplayBase {

    /**
     * Optional; when it is null, handler and progressDialog stay null too and every listener
     * notification is skipped.
     */
    private UpdateResultListener listener;
    /**
     * Main-looper handler, created only together with a listener; binder callbacks and the delayed
     * tip are posted through it.
     */
    private Handler handler;
    private String filePath;
    private ProgressDialog progressDialog;

    public InstallPromptDisplay(Context context, UpdateResultListener listener, UpdateInfo updateInfo, String filePath) {
        super(context, updateInfo);
        // A null or empty path is rejected at once, because both installNow and
        // startInstallWithTip pass it on.
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("params cant be null!");
        }
        this.listener = listener;
        this.filePath = filePath;
        if (this.listener != null) {
            this.handler = new Handler(context.getMainLooper());
            // The dialog is built up front so installNow can show it right away;
            // setCancelable(false) keeps it up until handleAction dismisses it.
            progressDialog = DialogUtils.createProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.mzuc_installing));
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {}
            });
        }
    }

    /**
     * This runs on a binder thread, so the work is posted to the main looper before any UI is
     * touched. onError closes the progress dialog and reports result 1.
     */
    private IMzUpdateResponse updateCallback = new IMzUpdateResponse.Stub() {
        @Override
        public void onResponse(final int code, Bundle data) throws RemoteException {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    handleAction(code);
                }
            });
        }

        @Override
        public void onError(int errorCode, Bundle data) throws RemoteException {
            onResponse(1, data);
        }
    };

    // 1、2、3为服务回调的动作码
    private void handleAction(int code) {
        // The progress dialog is dismissed for every code, including unknown ones, before the
        // listener is told anything.
        dismissProgressDialog();
        switch (code) {
            case 1:
                // Codes map to listener results as follows: 1 reports 1, 2 reports 3, and 3 starts
                // the system install and reports 1 later from the tip dialog.
                notifyInstallNow();
                break;
            case 2:
                notifyInstallLater();
                break;
            case 3:
                startInstallWithTip();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isSystemWindow() {
        return false;
    }

    @Override
    public DisplayBase.DisplayInfo createDisplayInfo() {
        String packageLabel = AppUtils.getAppLabel(mContext);
        String title = null;
        if (TextUtils.isEmpty(getCustomTitle())) {
            // The label comes from AppUtils for the current context and fills the first format
            // slot, and the version name fills the second; a custom title replaces both.
            title = String.format(mContext.getString(R.string.mzuc_download_finish_s), packageLabel,
                mUpdateInfo.mVersionName);
        } else {
            title = getCustomTitle();
        }

        String message = null;
        if (TextUtils.isEmpty(getCustomMessage())) {
            message = null;
        } else {
            message = getCustomMessage();
        }

        String positive = mContext.getString(R.string.mzuc_install_immediately);
        String negative = mContext.getString(R.string.mzuc_install_later);

        // Download_Done is logged each time the display info is built, not when the user acts.
        UpdateUsageCollector.getInstance(mContext)
                .log(UpdateUsageCollector.UpdateAction.Download_Done, mUpdateInfo.mVersionName);
        return new DisplayInfo(title, null, message, positive, negative, null, new DisplayInfo.SelectedListener() {
            @Override
            public void onSelected(DisplayInfo.SelectedListener.SelectedCode selected) {
                switch (selected) {
                    case POSITIVE:
                        UpdateUsageCollector.getInstance(mContext)
                                .log(UpdateUsageCollector.UpdateAction.Install_Yes, mUpdateInfo.mVersionName);
                        installNow();
                        break;
                    // NEGATIVE and CANCELED both log Install_No and report result 1, the same code
                    // a service error produces.
                    case NEGATIVE:
                        UpdateUsageCollector.getInstance(mContext)
                                .log(UpdateUsageCollector.UpdateAction.Install_No, mUpdateInfo.mVersionName);
                        notifyInstallNow();
                        break;
                    case CANCELED:
                        UpdateUsageCollector.getInstance(mContext)
                                .log(UpdateUsageCollector.UpdateAction.Install_No, mUpdateInfo.mVersionName);
                        notifyInstallNow();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void notifyInstallNow() {
        if (listener != null) {
            listener.onResult(1, mUpdateInfo);
        }
    }

    private void notifyInstallLater() {
        if (listener != null) {
            listener.onResult(3, mUpdateInfo);
        }
    }

    /**
     * Shows the progress dialog before asking the service to install. The binder response is
     * attached only when a listener exists, because only that callback path leads back to the
     * listener.
     */
    protected void installNow() {
        showProgressDialog();
        MzUpdateResponse response = null;
        if (listener != null) {
            response = new MzUpdateResponse(updateCallback);
        }
        MzUpdateComponentService.startInstall(mContext, mUpdateInfo, filePath, response);
    }

    private void postToMainThread(Runnable runnable) {
        // Only updateCallback posts here, and installNow attaches it only when a listener exists,
        // so handler is set whenever this runs.
        handler.post(runnable);
    }

    private void showProgressDialog() {
        // Any exception from showing is swallowed, so the install request after it still goes out.
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }catch (Exception e){
        }
    }

    private void dismissProgressDialog(){
        try {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception e){
        }
    }

    private void startInstallWithTip(){
        // Hands the package file to InstallHelper, then shows a tip dialog after 1000 ms;
        // confirming or cancelling that tip reports result 1.
        InstallHelper.installPackage(mContext, filePath, mUpdateInfo);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showTipDialog(mContext,
                    mContext.getString(R.string.mzuc_install_cancel_tip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyInstallNow();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            notifyInstallNow();
                        }
                    });
            }
        }, 1000l);
    }
}
