/*
 * Fetches the ID card quality license over the network on its own thread, then checks the cached
 * license. It posts a valid or invalid verdict to the callback on the main handler. Callers start
 * the thread and may call cancel, and an interrupt noticed after the check drops the callback.
 */
package com.ixlelor.facerecognition.face;

import android.content.Context;

import com.ixlelor.core.FqlPaySDK;
import com.megvii.idcard.util.Util;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;

public class LicenseCheckThread extends Thread {

    /**
     * Volatile because isRunning reads it from other threads while run writes it.
     */
    private volatile boolean running;

    private LicenseCallback callback;

    public LicenseCheckThread(LicenseCallback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = true;
        super.run();
        Context context = FqlPaySDK.getContext();
        Manager manager = new Manager(context);
        final IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(context);
        manager.registerLicenseManager(idCardLicenseManager);
        manager.takeLicenseFromNetwork(Util.getUUIDString(context));
        long cachedLicense = idCardLicenseManager.checkCachedLicense();
        // Interruption is checked only here, after the blocking fetch and check, so cancel cannot
        // cut the network call short.
        if (isInterrupted()) {
            callback = null;
            running = false;
            return;
        }
        final long licenseStatus = cachedLicense;
        FqlPaySDK.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // A status above zero counts as valid. Zero or negative means invalid.
                    if (licenseStatus > 0) {
                        callback.onLicenseValid();
                    } else {
                        callback.onLicenseInvalid();
                    }
                }
            }
        });
        running = false;
    }

    public void cancel() {
        try {
            interrupt();
        } catch (Throwable e) {

        }
    }

    public interface LicenseCallback {
        void onLicenseValid();

        void onLicenseInvalid();
    }
}
