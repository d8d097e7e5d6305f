package com.valdavel.semanager;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.gov.pbc.dcep.semanager.SeSdkOpenService;

import com.meizu.cardwallet.utils.CplcReader;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.export.MeizuPayExportService;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.util.CallerPidUtil;
import com.meizu.mznfcpay.util.NetworkUtils;

import log.Logger2;

/**
 * Exported binder service that exposes SE wallet operations to other apps. Every call first checks
 * the caller against the write list, and rejected callers get a fixed value instead of reaching
 * the helper.
 */
public class SeSdkService extends MeizuPayExportService {

    public DCEPExportHelper exportHelper;

    /**
     * All binder methods use exportHelper. Android runs onCreate before onBind, so the helper is
     * already set when the first transaction arrives.
     */
    public IBinder binder = new SeSdkOpenService.Stub() {
        // Resolves the calling package and checks it against the allowed callers
        private boolean isValidCaller() {
            // The calling pid is only the remote app's while a binder transaction is being
            // handled. Called from any other thread, it resolves to this process instead.
            String callerPackage = CallerPidUtil.getCallerPackage(MeizuPayApp.getInstance(), Binder.getCallingPid());
            Logger2.info("SeSdkOpenService", "caller: " + callerPackage);
            // The package is stored on the helper before the check, so a caller that is then
            // rejected still becomes the helper's current package.
            SeSdkService.this.exportHelper.setAppPackage(callerPackage);
            if (SeSdkService.this.isInWhiteList(callerPackage)) {
                return true;
            }
            Logger2.warn("SeSdkOpenService", "isValidCaller: not in write list");
            return false;
        }

        @Override
        public int addHardwareWallet(String str, String str2, String str3, String str4, String str5, String str6, String str7) {
            Logger2.info("SeSdkOpenService", "addHardwareWallet(" + str + ", " + str2 + ", " + str3 + ", " + str4 + ", " + str5 + ", " + str6 + ", " + str7 + ")");
            // The caller check runs before the permission check. An unlisted caller always gets 1,
            // and only a listed caller can see 5.
            if (!isValidCaller()) {
                return 1;
            }
            if (!SeSdkService.this.hasPermission()) {
                return 5;
            }
            return SeSdkService.this.exportHelper.addHardwareWallet(str, str2, str3, str4, str5, str6, str7);
        }

        @Override
        public int createSSD(String str, String str2, String str3, String str4, String str5) {
            Logger2.info("SeSdkOpenService", "createSSD(" + str + ", " + str2 + ", " + str3 + ", " + str4 + ", " + str5 + ")");
            if (!isValidCaller()) {
                return 1;
            }
            if (!SeSdkService.this.hasPermission()) {
                return 5;
            }
            return SeSdkService.this.exportHelper.createSSD(str, str2, str3, str4, str5);
        }

        @Override
        public int deleteSSD(String str, String str2, String str3, String str4, String str5) {
            Logger2.info("SeSdkOpenService", "deleteSSD(" + str + ", " + str2 + ", " + str3 + ", " + str4 + ", " + str5 + ")");
            if (!isValidCaller()) {
                return 1;
            }
            if (!SeSdkService.this.hasPermission()) {
                return 5;
            }
            return SeSdkService.this.exportHelper.deleteSSD(str, str2, str3, str4, str5);
        }

        @Override
        public int doesSupportHardwareWallet() {
            Logger2.debug("SeSdkOpenService", "doesSupportHardwareWallet");
            if (!isValidCaller()) {
                return 1;
            }
            // This path has no permission check, so a listed caller gets the helper's answer even
            // while checkSelfPermissionBlock would fail.
            return SeSdkService.this.exportHelper.doesSupportHardwareWallet();
        }

        @Override
        public String getAvailableModes() {
            Logger2.info("SeSdkOpenService", "getAvailableModes");
            if (!isValidCaller()) {
                // Methods that return a string give "1" to a rejected caller, while getCplc and
                // getSeid give an empty string.
                return "1";
            }
            return SeSdkService.this.exportHelper.getAvailableModes();
        }

        @Override
        public String getCplc() {
            Logger2.info("SeSdkOpenService", "getCplc");
            if (!isValidCaller()) {
                // A rejected caller gets an empty string, so callers cannot tell a rejection from
                // an empty CPLC.
                return "";
            }
            return CplcReader.readCplc(SeSdkService.this.getApplicationContext());
        }

        @Override
        public String getSeid() {
            Logger2.info("SeSdkOpenService", "getSeid");
            if (!isValidCaller()) {
                return "";
            }
            return CplcReader.readSeId(SeSdkService.this.getApplicationContext());
        }

        @Override
        public String getVersion() {
            Logger2.info("SeSdkOpenService", "getVersion");
            if (!isValidCaller()) {
                return "1";
            }
            return SeSdkService.this.exportHelper.getVersion();
        }

        @Override
        public int notifyBalanceChange(String str, String str2, long j) {
            Logger2.info("SeSdkOpenService", "notifyBalanceChange(" + str + ", " + str2 + ", " + j + ")");
            if (!isValidCaller()) {
                return 1;
            }
            return SeSdkService.this.exportHelper.notifyBalanceChange(str, str2, j);
        }

        @Override
        public int queryHardwareWallet(String str) {
            Logger2.info("SeSdkOpenService", "queryHardwareWallet(" + str + ")");
            if (!isValidCaller()) {
                return 1;
            }
            if (!SeSdkService.this.hasPermission()) {
                return 5;
            }
            return SeSdkService.this.exportHelper.queryHardwareWallet(str);
        }

        @Override
        public int removeHardwareWallet(String str, String str2, String str3, String str4, String str5, String str6, String str7) {
            Logger2.info("SeSdkOpenService", "removeHardwareWallet(" + str + ", " + str2 + ", " + str3 + ", " + str4 + ", " + str5 + ", " + str6 + ", " + str7 + ")");
            if (!isValidCaller()) {
                return 1;
            }
            if (!SeSdkService.this.hasPermission()) {
                return 5;
            }
            return SeSdkService.this.exportHelper.removeHardwareWallet(str, str2, str3, str4, str5, str6, str7);
        }

        @Override
        public int resolveHardwareWalletConstraints() {
            Logger2.info("SeSdkOpenService", "resolveHardwareWalletConstraints");
            if (!isValidCaller()) {
                return 1;
            }
            // Every failed check here returns 1, not 5, so the log is the only record of which
            // check failed. The checks run in order and stop at the first failure.
            if (!SeSdkService.this.hasPermission()) {
                Logger2.debug("SeSdkOpenService", "checkSelfPermissionBlock, false");
                return 1;
            } else if (!AccountUtils.isLoggedIn()) {
                Logger2.debug("SeSdkOpenService", "checkFlymeAccount, false");
                return 1;
            } else if (!DeviceUtils.isNfcEnabled(SeSdkService.this.getApplicationContext())) {
                Logger2.debug("SeSdkOpenService", "checkNfcBlock, false");
                return 1;
            } else {
                Logger2.info("SeSdkOpenService", "resolveHardwareWalletConstraints OK");
                return 0;
            }
        }

        @Override
        public int supportEsimOrEse() {
            Logger2.info("SeSdkOpenService", "supportEsimOrEse");
            if (!isValidCaller()) {
                return 1;
            }
            // 0 means SE is supported and 1 means it is not, the same value a rejected caller
            // gets.
            return !AppConfig.isSeSupported() ? 1 : 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.info("SeSdkOpenService", "onBind");
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.exportHelper = new DCEPExportHelper();
    }

    @Override
    public void onDestroy() {
        Logger2.debug("SeSdkOpenService", "onDestroy");
        // The helper is torn down before super.onDestroy.
        this.exportHelper.onDestory();
        serviceRef = null;
        super.onDestroy();
    }

    @Override
    public void onSelfPermissionGranted() {
        // When offline, no sync is started from this method.
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            Logger2.debug("SeSdkOpenService", "onSelfPermissionGranted, startSyncCards --");
            CardSyncService.startSyncCards(this);
        }
    }
}
