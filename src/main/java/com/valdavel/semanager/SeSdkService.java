/*
 * Exposes hardware-wallet operations and CplcReader lookups to other apps through a bound service.
 * Every binder method first resolves the caller's package from its pid, hands it to exportHelper,
 * and rejects callers that fail isInWhiteList. Six calls also check hasPermission before the work
 * goes to exportHelper. exportHelper is created in onCreate and shut down in onDestroy, and
 * failures are reported as small int codes or fixed strings rather than exceptions.
 */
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

public class SeSdkService extends MeizuPayExportService {

    /**
     * Assigned in onCreate, which Android runs before onBind, so binder calls reach a live helper.
     * It also keeps the last caller package set by isValidCaller.
     */
    public DCEPExportHelper exportHelper;

    public IBinder binder = new SeSdkOpenService.Stub() {
        // Resolves the calling package and checks it against the allowed callers
        private boolean isValidCaller() {
            // Binder.getCallingPid gives the remote caller's pid only while an incoming
            // transaction is being handled, as here. The package is stored on exportHelper before
            // the whitelist test, so a rejected caller still replaces the stored package.
            String callerPackage = CallerPidUtil.getCallerPackage(MeizuPayApp.getInstance(), Binder.getCallingPid());
            Logger2.info("SeSdkOpenService", "caller: " + callerPackage);
            SeSdkService.this.exportHelper.setAppPackage(callerPackage);
            if (SeSdkService.this.isInWhiteList(callerPackage)) {
                return true;
            }
            Logger2.warn("SeSdkOpenService", "isValidCaller: not in write list");
            return false;
        }

        @Override
        public int addHardwareWallet(String contextId, String cardAid, String cardNo, String issuerCode, String sign, String completeData, String payExtra) {
            Logger2.info("SeSdkOpenService", "addHardwareWallet(" + contextId + ", " + cardAid + ", " + cardNo + ", " + issuerCode + ", " + sign + ", " + completeData + ", " + payExtra + ")");
            // The order of checks fixes the result. A caller outside the whitelist gets 1 even
            // without permission, and a whitelisted caller failing hasPermission gets 5. Otherwise
            // exportHelper's result is passed back unchanged.
            if (!isValidCaller()) {
                return 1;
            }
            if (!SeSdkService.this.hasPermission()) {
                return 5;
            }
            return SeSdkService.this.exportHelper.addHardwareWallet(contextId, cardAid, cardNo, issuerCode, sign, completeData, payExtra);
        }

        @Override
        public int createSSD(String aid, String version, String sign, String extraAid, String extraData) {
            Logger2.info("SeSdkOpenService", "createSSD(" + aid + ", " + version + ", " + sign + ", " + extraAid + ", " + extraData + ")");
            if (!isValidCaller()) {
                return 1;
            }
            if (!SeSdkService.this.hasPermission()) {
                return 5;
            }
            return SeSdkService.this.exportHelper.createSSD(aid, version, sign, extraAid, extraData);
        }

        @Override
        public int deleteSSD(String aid, String version, String sign, String extraAid, String extraData) {
            Logger2.info("SeSdkOpenService", "deleteSSD(" + aid + ", " + version + ", " + sign + ", " + extraAid + ", " + extraData + ")");
            if (!isValidCaller()) {
                return 1;
            }
            if (!SeSdkService.this.hasPermission()) {
                return 5;
            }
            return SeSdkService.this.exportHelper.deleteSSD(aid, version, sign, extraAid, extraData);
        }

        @Override
        public int doesSupportHardwareWallet() {
            Logger2.debug("SeSdkOpenService", "doesSupportHardwareWallet");
            // Only the whitelist gates this query; hasPermission is not consulted.
            if (!isValidCaller()) {
                return 1;
            }
            return SeSdkService.this.exportHelper.doesSupportHardwareWallet();
        }

        @Override
        public String getAvailableModes() {
            Logger2.info("SeSdkOpenService", "getAvailableModes");
            // String-returning calls signal rejection with a fixed value instead of an int code:
            // "1" here and in getVersion, and an empty string from getCplc and getSeid.
            if (!isValidCaller()) {
                return "1";
            }
            return SeSdkService.this.exportHelper.getAvailableModes();
        }

        @Override
        public String getCplc() {
            Logger2.info("SeSdkOpenService", "getCplc");
            if (!isValidCaller()) {
                return "";
            }
            // Read directly through CplcReader with the application context, bypassing
            // exportHelper and the hasPermission check.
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
        public int notifyBalanceChange(String contextId, String changeType, long changedValue) {
            Logger2.info("SeSdkOpenService", "notifyBalanceChange(" + contextId + ", " + changeType + ", " + changedValue + ")");
            // Gated by the whitelist only; a whitelisted caller reaches exportHelper without a
            // hasPermission check.
            if (!isValidCaller()) {
                return 1;
            }
            return SeSdkService.this.exportHelper.notifyBalanceChange(contextId, changeType, changedValue);
        }

        @Override
        public int queryHardwareWallet(String contextId) {
            Logger2.info("SeSdkOpenService", "queryHardwareWallet(" + contextId + ")");
            if (!isValidCaller()) {
                return 1;
            }
            if (!SeSdkService.this.hasPermission()) {
                return 5;
            }
            return SeSdkService.this.exportHelper.queryHardwareWallet(contextId);
        }

        @Override
        public int removeHardwareWallet(String contextId, String cardAid, String cardNum, String issuerCode, String sign, String completeData, String payExtra) {
            Logger2.info("SeSdkOpenService", "removeHardwareWallet(" + contextId + ", " + cardAid + ", " + cardNum + ", " + issuerCode + ", " + sign + ", " + completeData + ", " + payExtra + ")");
            if (!isValidCaller()) {
                return 1;
            }
            if (!SeSdkService.this.hasPermission()) {
                return 5;
            }
            return SeSdkService.this.exportHelper.removeHardwareWallet(contextId, cardAid, cardNum, issuerCode, sign, completeData, payExtra);
        }

        @Override
        public int resolveHardwareWalletConstraints() {
            Logger2.info("SeSdkOpenService", "resolveHardwareWalletConstraints");
            if (!isValidCaller()) {
                return 1;
            }
            // Unlike the other permission checks, this one returns 1 rather than 5, so every
            // failure here looks the same to the caller. The checks run in order: permission, then
            // signed-in account, then NFC enabled. 0 is returned only when all three pass.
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
            // Inverted relative to the config flag: 0 when AppConfig.isSeSupported is true, and 1
            // when it is false or when the caller is rejected.
            return !AppConfig.isSeSupported() ? 1 : 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder instance, whatever the Intent holds.
        Logger2.info("SeSdkOpenService", "onBind");
        return this.binder;
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first, then exportHelper is built, so it exists before any client
        // can bind and call in.
        super.onCreate();
        this.exportHelper = new DCEPExportHelper();
    }

    @Override
    public void onDestroy() {
        Logger2.debug("SeSdkOpenService", "onDestroy");
        // Lets exportHelper shut down through onDestory before serviceRef is cleared and the
        // superclass finishes teardown.
        this.exportHelper.onDestory();
        serviceRef = null;
        super.onDestroy();
    }

    @Override
    public void onSelfPermissionGranted() {
        // Starts a card sync only when the network is connected; when offline, nothing is started
        // or queued here.
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            Logger2.debug("SeSdkOpenService", "onSelfPermissionGranted, startSyncCards --");
            CardSyncService.startSyncCards(this);
        }
    }
}
