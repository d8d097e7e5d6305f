/*
 * Runs as an activity with no display of its own that offers to install an app named in its
 * intent. Each incoming intent opens a confirm dialog whose title and button text depend on the
 * type extra. Confirming starts an AppInstaller for the package extra. Dismissing the dialog
 * finishes the activity, and onDestroy cancels any install still running.
 */
package com.meizu.mznfcpay.carkey.aicywidget;

import android.content.DialogInterface;
import android.content.Intent;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.ui.activity.NoDisplayActivity;
import com.meizu.mznfcpay.util.AppInstaller;
import com.meizu.mznfcpay.util.DialogUtils;

import log.Logger2;

public class CarKeyAppInstallActivity extends NoDisplayActivity {
   private static final String TAG = "CarKeyAppInstallActivity";
   /**
    * Holds the install in progress: installApp replaces it after cancelling the previous one, and
    * onDestroy cancels and clears it.
    */
   public AppInstaller installer;

   @Override
   public String getTag() {
      return TAG;
   }

   @Override
   public void handleIntent(Intent intent) {
      showInstallDialog(intent);
   }

   @Override
   public void showInstallDialog(final Intent intent) {
      final String appName = intent.getStringExtra("install_app_name");
      final String pkg = intent.getStringExtra("install_app_pkg");
      // A missing type extra defaults to 1; only the value 2 selects the install-confirm title and
      // install button, and every other value gets the go-to-install wording.
      int type = intent.getIntExtra("install_app_type", 1);

      String title = type == 2 ? String.format(this.getString(R.string.aisee_tip_confirm_install_app), appName) : String.format(this.getString(R.string.aisee_install_app_status), appName);
      String confirmBtnStr = type == 2 ? this.getResources().getString(R.string.lpss_install) : this.getResources().getString(R.string.aisee_title_goto_install);
      // The dialog is built only once; a later intent just reshows a hidden dialog, so its title,
      // button and the package captured by the confirm listener stay those of the first intent.
      if (this.mDialog == null) {
         final CarKeyAppInstallActivity activity = this;
         this.mDialog = DialogUtils.showConfirmDialog(this, title, "", confirmBtnStr, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm() {
               CarKeyAppInstallActivity.this.installApp(pkg);
            }
         }, this.getString(R.string.aicy_car_key_cancel), null);
         // Whenever the dialog is dismissed, the activity finishes.
         this.mDialog.setOnDismissListener((dialogInterface) -> {
            activity.onDialogDismissed(dialogInterface);
         });
      } else if (!this.mDialog.isShowing()) {
         this.mDialog.show();
      }

   }

   public final void onDialogDismissed(DialogInterface dialogInterface) {
      ActivityUtil.finishActivity(this);
   }

   @Override
   public void installApp(String pkgName) {
      if (this.installer != null) {
         // Cancelling first keeps a second confirm from leaving two installs running at once.
         this.installer.cancel();
      }

      this.installer = new AppInstaller(this, new AppInstaller.InstallCallback() {
         @Override
         public void onInstallResult(String pkgName, boolean success) {
            // The result is only logged; the widget is not told here whether the install
            // succeeded.
            Logger2.info("CarKeyAppInstallActivity", " onInstalled: " + success + "  pkgName： " + pkgName);
         }
      });
      this.installer.install(pkgName);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (this.installer != null) {
         this.installer.cancel();
         this.installer = null;
      }

      this.finish();
   }
}
