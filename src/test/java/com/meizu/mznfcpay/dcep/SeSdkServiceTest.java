package com.meizu.mznfcpay.dcep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.util.CardUtils;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.valdavel.semanager.SeSdkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.FileDescriptor;
import java.util.concurrent.atomic.AtomicReference;

import cn.gov.pbc.dcep.semanager.SeSdkOpenService;
import wallet.CardCreator;

/**
 * A DCEP wallet app binds the hardware-wallet SDK service by its action and calls
 * it through the binder (each call a parcelled transaction), the SE being the Open Mobile API stand-in
 * and the backend a stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SeSdkServiceTest {
    private Application app;
    private ServiceController<SeSdkService> controller;
    private SeSdkOpenService remote;

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(false);
        // the user granted the wallet's permission to other apps earlier (no dialog)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        remote = SeSdkOpenService.Stub.asInterface(new Remote(bind()));
    }

    @After
    public void tearDown() {
        controller.destroy();
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("IS_PERMISSION_GRANTED").commit();
        SyncStateStore.clearCardSynced(app);
        EntranceStandIns.leave(app);
    }

    private IBinder bind() {
        Intent intent = new Intent("cn.gov.pbc.dcep.semanager.SeSdkOpenService").setPackage(app.getPackageName());
        assertNotNull("declared with its action", app.getPackageManager().resolveService(intent, 0));
        controller = Robolectric.buildService(SeSdkService.class, intent).create();
        IBinder served = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SeSdkService.class), served);
        AtomicReference<IBinder> got = new AtomicReference<>();
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                got.set(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return got.get();
    }

    /** Calls from another app arrive on a binder thread: run each off the main thread and wait. */
    private static <T> T call(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        t.start();
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(20);
        }
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        return result.get();
    }

    interface Callable<T> {
        T call() throws Exception;
    }

    private static final String AID = "A000000632444345504143434F554E54";

    /** A hardware wallet the phone holds already (wallet id ctx-1). */
    private void storeWallet() {
        DcepCardItem wallet = CardCreator.buildDcepCard("flyme-1", "ctx-1", AID, "0001", "C0001", "sign", "data", 100L, null);
        android.content.ContentValues row = wallet.toContentValues();
        // a wallet's own fields (its wallet id) are kept in the row's extra data, as the card sync stores them
        row.put("ext_data", wallet.buildExtraData());
        app.getContentResolver().insert(Provider.cardUri, row);
    }

    @Test
    public void seIdentityGoesToTheCallingApp() throws Exception {
        String cplc = call(remote::getCplc);
        assertEquals(84, cplc.length());
        // the SE id is the CPLC's IC fabricator/type, serial and batch parts
        assertEquals(cplc.substring(0, 8) + cplc.substring(24, 32) + cplc.substring(32, 36), call(remote::getSeid));
    }

    @Test
    public void queryFindsAStoredWalletAndAsksForTheAccountOtherwise() throws Exception {
        storeWallet();
        SyncStateStore.setCardSynced(app);

        assertEquals(0, (int) call(() -> remote.queryHardwareWallet("ctx-1")));
        // an unknown wallet needs the checks first; the first is the Flyme account (7: not signed in)
        assertEquals(7, (int) call(() -> remote.queryHardwareWallet("ctx-other")));
    }

    @Test
    public void aBalanceChangeTheWalletAppReportsIsStored() throws Exception {
        storeWallet();                                          // balance 100
        assertEquals(0, (int) call(() -> remote.notifyBalanceChange("ctx-1", "01", 12345)));
        // the wallet as the card list and its detail page read it
        assertEquals(12445, CardUtils.findCardByContextId("ctx-1").getCardBalance());
    }

    @Test
    public void removingAWalletNeedsTheBackendToAcceptItsSignature() throws Exception {
        storeWallet();
        // signed backend requests carry the installed app's certificate digest
        try (java.io.InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new android.content.pm.Signature[]{new android.content.pm.Signature(cert.readAllBytes())};
        }
        try (BackendStandIn backend = new BackendStandIn()) {
            // the backend checks the app's signature over "action|caller|wallet|aid|data"
            backend.answer("/bus/verifySign.do", call -> "sig-ok".equals(call.form.get("sign_data"))
                    && ("REMOVE_DC|" + app.getPackageName() + "|ctx-1|" + AID + "|data").equals(call.form.get("data"))
                    ? "{\"code\":200,\"message\":\"\",\"value\":null}"
                    : "{\"code\":400,\"message\":\"bad sign\",\"value\":null}");
            backend.answer("/dcep/deleteWallet.do", call -> "{\"code\":200,\"message\":\"\",\"value\":\""
                    + call.form.get("wallet_id") + "\"}");

            assertEquals(3, (int) call(() -> remote.removeHardwareWallet("ctx-1", AID, "0001", "C0001", "forged", "data", null)));
            assertNotNull(CardUtils.findCardByContextId("ctx-1"));

            assertEquals(0, (int) call(() -> remote.removeHardwareWallet("ctx-1", AID, "0001", "C0001", "sig-ok", "data", null)));
            assertEquals("ctx-1", backend.lastCall.form.get("wallet_id"));
            assertNull(CardUtils.findCardByContextId("ctx-1"));
        }
    }

    /** The other app's end of the connection: every call crosses as a transaction, never as a local call. */
    private static final class Remote implements IBinder {
        private final IBinder served;

        Remote(IBinder served) {
            this.served = served;
        }

        @Override
        public String getInterfaceDescriptor() throws RemoteException {
            return served.getInterfaceDescriptor();
        }

        @Override
        public boolean pingBinder() {
            return true;
        }

        @Override
        public boolean isBinderAlive() {
            return true;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        public void dump(FileDescriptor fd, String[] args) {
        }

        @Override
        public void dumpAsync(FileDescriptor fd, String[] args) {
        }

        @Override
        public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.setDataPosition(0);
            boolean handled = served.transact(code, data, reply, flags);
            reply.setDataPosition(0);
            return handled;
        }

        public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                                 android.os.ShellCallback shellCallback, android.os.ResultReceiver resultReceiver) {
        }

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
            return true;
        }
    }
}
