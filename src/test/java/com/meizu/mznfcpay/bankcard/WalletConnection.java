package com.meizu.mznfcpay.bankcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.meizu.cardwallet.CardWalletService;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.cardwallet.mzserver.MzServerClient2;
import com.meizu.mznfcpay.WalletServiceHelper;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.util.NfcHelper;
import com.meizu.mznfcpay.common.util.NfcModeManager;
import com.meizu.tsmagent.se.SEManager;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Brings the card wallet service up for a test the way the app does (WalletServiceHelper), on a
 * phone with NFC on and the card network's TSM app installed, after dropping what an earlier test's application left in the
 * process-wide singletons.
 */
final class WalletConnection {
    private WalletConnection() {
    }

    /**
     * Holds the model from before the last switch-on so that switching off can put it back; null
     * means it was never switched on, and switching off then leaves the model alone.
     */
    private static String savedModel;

    /**
     * The phone: a model of the maker whose NFC has the card-emulation switch (the wallet service
     * runs card commands only there; that switch reads as on for these models).
     */
    static void useCardEmulationPhone(boolean on) throws Exception {
        // Pair each true with one false: a second true in a row saves "PRO 5" as the model to
        // restore.
        if (on) {
            savedModel = AppConfig.model;
            AppConfig.model = "PRO 5";
        } else if (savedModel != null) {
            AppConfig.model = savedModel;
        }
        set(NfcModeManager.class, NfcModeManager.getInstance(), "cardEmulationSupported", on);
    }

    static ICardWalletService connect(Application app) throws Exception {
        // The card table goes first, so the service starts with no card left by an earlier test.
        clearCards(app);
        useCardEmulationPhone(true);
        // NFC on; the adapter the app's NFC helper holds (kept across tests) too
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(true);
        // a fresh process: no tap remembered from an earlier test's clock
        set(com.meizu.mznfcpay.util.FastClickUtils.class, null, "lastClickTime", 0L);
        PackageInfo tsm = new PackageInfo();
        tsm.packageName = "com.unionpay.tsmservice";
        shadowOf(app.getPackageManager()).installPackage(tsm);

        set(CardWalletService.class, null, "instance", null);
        set(MzServerClient2.class, null, "sInstance", null);
        set(com.meizu.cardwallet.SnowballManager.class, null, "sInstance", null);
        // May be null when no test has made an SE manager yet; only an existing one has data to
        // clean.
        SEManager se = SEManager.getInstance(null, null);
        if (se != null) {
            se.cleanData();
        }
        // The helper is a singleton behind a static INSTANCE field. Its service, its in-progress
        // flag and its retry time are reset so that initialize() binds again instead of finding an
        // earlier test's service or an unfinished start.
        Field holder = WalletServiceHelper.class.getDeclaredField("INSTANCE");
        holder.setAccessible(true);
        Object helper = holder.get(null);
        set(WalletServiceHelper.class, helper, "walletService", null);
        set(WalletServiceHelper.class, helper, "initializing", false);
        set(WalletServiceHelper.class, helper, "lastRetryTime", 0L);

        // Runs only after the resets above; called first, it would still see the old state.
        WalletServiceHelper.initialize();
        // A one-slot array, so the lambda can hand the service out.
        final ICardWalletService[] service = new ICardWalletService[1];
        waitFor(() -> {
            try {
                Field f = WalletServiceHelper.class.getDeclaredField("walletService");
                f.setAccessible(true);
                service[0] = (ICardWalletService) f.get(helper);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // The field is read again on every pass, until it is set or 15 s pass.
            return service[0] != null;
        }, "the card wallet service connects");
        return service[0];
    }

    /**
     * Lets the phone go for the tests after this one, as EntranceStandIns and DefaultCardRulesTest
     * do: the model, NFC off and the NFC and SE singletons dropped, no card left.
     */
    static void leave(Application app) throws Exception {
        useCardEmulationPhone(false);
        clearCards(app);
        // Null when the app's NFC helper holds no adapter, so there is nothing to switch off.
        NfcAdapter adapter = NfcHelper.getNfcAdapter(app);
        if (adapter != null) {
            shadowOf(adapter).setEnabled(false);
        }
        // Reports the NFC helper's service as dead; this is how the helper's NFC state is dropped
        // for the next test.
        Object helper = ReflectionHelpers.getStaticField(NfcHelper.class, "INSTANCE");
        ((android.os.IBinder.DeathRecipient) ReflectionHelpers.getField(helper, "mDeathRecipient")).binderDied();
        SEManager manager = SEManager.getInstance(null, null);
        if (manager != null) {
            manager.cleanData();
        }
        com.meizu.tsmagent.se.service.SEManagerService service = com.meizu.tsmagent.se.service.SEManagerService.getInstance(null, null);
        if (service != null) {
            service.destroy();
        }
    }

    /** Empties the card table: the app keeps its card database open from one test to the next. */
    static void clearCards(Application app) {
        app.getContentResolver().delete(com.meizu.mznfcpay.db.Provider.cardUri, null, null);
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // 15000 ms of wall-clock time. The condition is checked first, so one that already holds
        // returns even after the deadline.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs what the last change posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null target sets a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
