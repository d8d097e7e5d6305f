/*
 * Shows toasts, a single progress dialog and two styles of button dialogs for one Activity,
 * posting every UI action to that activity's UI thread. The progressDialog field holds the spinner
 * most recently shown by this helper. Each progress and alert method first posts its dismissal, so
 * a new dialog replaces any open spinner. Each posted runnable returns early when the activity is
 * finishing, and exceptions from showing or dismissing are logged rather than thrown.
 */
package com.alipay.user.mobile.base.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alipay.user.mobile.log.AliUserLog;
import com.alipay.user.mobile.ui.widget.APGenericProgressDialog;
import com.alipay.user.mobile.ui.widget.APNoticePopDialog;
import com.ali.user.mobile.ui.widget.APNormalPopDialog;
import com.alipay.user.mobile.ui.widget.toast.SimpleToast;

public class DialogHelper {

    /**
     * Log tag used for every warning and error this helper writes.
     */
    protected static final String TAG = "DialogHelper";
    /**
     * Host activity; each runnable checks isFinishing before touching windows, because a dialog
     * shown on a finishing activity can throw.
     */
    final Activity activity;
    
    /**
     * The one progress dialog this helper tracks. It is only read and written inside UI-thread
     * runnables, and is reset to null after a dismissal or a failed show so a later dismiss does
     * nothing.
     */
    AlertDialog progressDialog;


	
	public DialogHelper(Activity activity){
        this.activity =activity;
    }
	
	/**
	 * Posts a toast with the given period. Null or empty messages are dropped, and any exception
	 * from building or showing the toast is logged and swallowed.
	 */
	public void toast(final String message, final int period) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing() || TextUtils.isEmpty(message)) {
                    return;
                }
                try {
                    SimpleToast.makeToast(activity, 0, message, period).show();
                } catch (Exception e) {
                    AliUserLog.w(TAG, "DialogHelper.toast(): exception=" + e);
                }
            }
        });
	}
	
	/**
	 * 显示进度条弹窗
	 */

	public void showProgressDialog(boolean canCanceled,String message) {
		// Shows the progress bar with no cancel listener and lets the caller choose whether back
		// can cancel it.
		showProgressDialog(message, true, null, canCanceled);
	}
	
	public void showProgressDialog(String message) {
		// Message-only spinner: progress bar hidden, cancelable, no listener.
		showProgressDialog(message, false, null, true);
	}
	
	
	public void dismissProgressDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All four conditions must hold. Otherwise the field is left as is, so a dialog
                // that is no longer showing stays referenced until the next show replaces it.
                if (progressDialog != null && progressDialog.isShowing() && activity != null && !activity.isFinishing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Throwable t) {
                        AliUserLog.w(TAG, "DialogHelper.dismissProgressDialog(): Throwable=" + t);
                    } finally {
                        // Clearing in finally means a dismiss that throws still forgets the
                        // dialog.
                        progressDialog = null;
                    }
                }
            }
        });
	}
	
	
	/**
	 * The dismissal is posted before the show runnable, so the old dialog is closed before the new
	 * one is created and stored in the field. Called from the UI thread, runOnUiThread runs both
	 * immediately in the same order.
	 */
	public void showProgressDialog(final String message, final boolean showProgressBar, final DialogInterface.OnCancelListener cancelListener, final boolean cancelable) {
		dismissProgressDialog();
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                progressDialog = new APGenericProgressDialog(activity);
                progressDialog.setMessage(message);
                ((APGenericProgressDialog) progressDialog).setProgressVisiable(showProgressBar);
                progressDialog.setCancelable(cancelable);
                progressDialog.setOnCancelListener(cancelListener);
                // Outside touches never cancel the spinner; only back can cancel it, and only when
                // cancelable is true.
                progressDialog.setCanceledOnTouchOutside(false);
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    AliUserLog.e(TAG, e);
                    // A failed show leaves no reference, so dismissProgressDialog will not try to
                    // close it.
                    progressDialog = null;
                }
            }
        });
	}


	public void alert(final String title, final String message, final String positiveText, final DialogInterface.OnClickListener positiveListener,
			final String negativeText, final DialogInterface.OnClickListener negativeListener) {
		// Defaults to not closing on outside touches.
		alert(title, message, positiveText, positiveListener, negativeText, negativeListener, Boolean.FALSE);
	}

	/**
	 * Adapts DialogInterface listeners to the notice dialog's own callbacks. The positive listener
	 * receives which=1 and the negative which=0, with the dialog itself as the interface, so one
	 * listener can tell the buttons apart.
	 */
	public void alert(final String title, final String message, final String positiveText, final DialogInterface.OnClickListener positiveListener,
                      final String negativeText, final DialogInterface.OnClickListener negativeListener, final Boolean canceledOnTouchOutside) {
		dismissProgressDialog();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity == null || activity.isFinishing()) {
					return;
				}
                final APNoticePopDialog dialog = new APNoticePopDialog(activity, title, message,
                        positiveText, negativeText);
				if (positiveListener != null) {
                    dialog.setPositiveListener(new APNoticePopDialog.OnClickPositiveListener() {
                        @Override
                        public void onClick() {
                            positiveListener.onClick(dialog, 1);
                        }
                    });
				}
                if (negativeListener != null) {
                    dialog.setNegativeListener(new APNoticePopDialog.OnClickNegativeListener() {
                        @Override
                        public void onClick() {
                            negativeListener.onClick(dialog, 0);
                        }
                    });
                }
                try {
                    // The cancel flags are set after show. setCancelable(false) stops the back key
                    // from closing the dialog, so only the buttons, or outside touches when
                    // enabled, close it.
                    dialog.show();
					dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                    dialog.setCancelable(false);
                } catch (Exception e) {
                    AliUserLog.w(TAG, "DialogHelper.alert(): exception=" + e);
                }
			}
		});
	}
    
    public void alertPop(final String title, final String subTitle, final String message,
                          final String positiveText, final APNormalPopDialog.OnClickPositiveListener positiveListener,
                          final String negativeText, final APNormalPopDialog.OnClickNegativeListener negativeListener) {
        // Same default as alert: outside touches do not close the dialog.
        alertPop(title, subTitle, message, positiveText, positiveListener, negativeText, negativeListener, Boolean.FALSE);
    }
    
    /**
     * Empty texts keep the dialog's own button labels. Unlike alert, the listeners are passed
     * through unchanged and the cancel flags are set before show.
     */
    public void alertPop(final String title, final String subTitle, final String message,
                          final String positiveText, final APNormalPopDialog.OnClickPositiveListener positiveListener,
                          final String negativeText, final APNormalPopDialog.OnClickNegativeListener negativeListener, final Boolean canceledOnTouchOutside) {
        dismissProgressDialog();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                APNormalPopDialog dialog = new APNormalPopDialog(activity, title, subTitle,
                        message);

                if (!TextUtils.isEmpty(positiveText)) {
                    dialog.getEnsureBtn().setText(positiveText);
                }
                if (positiveListener != null) {
                    dialog.setOnClickPositiveListener(positiveListener);
                }
                if (!TextUtils.isEmpty(negativeText)) {
                    dialog.getCancelBtn().setText(negativeText);
                }
                if (negativeListener != null) {
                    dialog.setOnClickNegativeListener(negativeListener);
                }
                try {
                    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (Exception e) {
                    AliUserLog.w(TAG, "APNormalPopDialog.alert(): exception=" + e);
                }
            }
        });
    }


}
