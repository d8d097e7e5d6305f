/*
 * Keeps one process-wide NfcAdapter together with a binder proxy to the system NFC service, and
 * rebuilds both lazily. getNfcAdapter returns the cached adapter while both references are set.
 * Otherwise it re-reads the default adapter, looks up the service by name through reflection, and
 * registers a death recipient on it. When the service process dies, the recipient clears both
 * fields under the class lock, so the next getNfcAdapter call starts over.
 */
package com.meizu.mznfcpay.common.util;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.util.Log;

import com.meizu.cloud.util.reflect.ReflectHelper;
import com.meizu.mznfcpay.common.log.Logger;

/**
 * 持有NfcAdapter对象和NfcService引用，监听NfcService死掉的唯一入口
 */
public class NfcHelper {
    private static final NfcHelper INSTANCE = new NfcHelper();

    /**
     * NfcAdapter对象
     */
    private NfcAdapter mAdapter;
    /**
     * NfcService proxy对象
     */
    private IBinder mService;

    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Logger.get("NfcAdapterProvider").debug("NfcService died");

            try {
                mService.unlinkToDeath(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With both fields cleared, the next checkAndGetNfcAdapter call fails its cache check
            // and runs initNfcAdapter again.
            synchronized (NfcHelper.class) {
                mService = null;
                mAdapter = null;
            }
        }
    };

    private NfcHelper() {
    }

    public static NfcAdapter getNfcAdapter(Context context) {
        return INSTANCE.checkAndGetNfcAdapter(context);
    }

    private NfcAdapter checkAndGetNfcAdapter(Context context) {

        synchronized (NfcHelper.class) {
            // Both must be non-null; an adapter without a live service link is treated as stale
            // and re-initialised.
            if (mAdapter != null && mService != null) {
                return mAdapter;
            }
            initNfcAdapter(context);
            if (mAdapter == null) {
                Log.w("NfcAdapterProvider", "checkAndGetNfcAdapter() mAdapter is null");
            }
            return mAdapter;
        }
    }

    public void initNfcAdapter(Context context) {
        // NfcAdapter.getDefaultAdapter returns null if no NFC adapter is available
        mAdapter = NfcAdapter.getDefaultAdapter(context);
        try {
            synchronized (NfcHelper.class) {
                // 取出NfcService的引用
                mService = getNfcService();
            }
            // ServiceManager.getService returns null when nothing is registered under the name,
            // and in that case no death link is made.
            if (mService != null) {
                mService.linkToDeath(mDeathRecipient, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.get("NfcAdapterProvider").debug("init mService=" + mService);
    }

    private static IBinder getNfcService() throws Exception {
        // Calls the hidden ServiceManager.getService("nfc") by reflection to obtain the raw
        // service binder.
        return (IBinder) ReflectHelper.invokeStatic("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{"nfc"});
    }
}
