package com.meizu.mznfcpay.entrancecard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.common.util.NfcHelper;
import com.meizu.mznfcpay.common.util.NfcModeManager;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmagent.se.service.SEManagerService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.simalliance.openmobileapi.SecureElement;

import java.util.function.BooleanSupplier;

/**
 * What the door-card tests share: a phone with NFC and a signed-in account, and the backend and TSM
 * stand-in on 127.0.0.1. The TSM stand-in carries out each applet operation it is asked for on
 * the SE stand-in (create installs the applet, delete removes it) and answers with result_code 0.
 */
public final class EntranceStandIns {
    public static final String PREOPEN = "/entrancecard/v1.0/prepare_open_mifare.do";
    public static final String UPLOAD_INFO = "/entrancecard/v1.0/update_card_user_info.do";
    public static final String ISSUED_OK = "/entrancecard/v1.0/issued_card_ok.do";
    public static final String TSM_OTA = "/ota";
    public static final String TSM_SCRIPT = "/bus/v1.0/scripts/scripts-ota.do";
    public static final String PASSWORD = "/uc/oauth/member/isValidPasswordByAction";

    private EntranceStandIns() {
    }

    /**
     * phone() comes first in every setUp. It undoes jobs, wipe flags and singletons left by the
     * test before.
     */
    public static Application phone(boolean signedIn) {
        Application app = RuntimeEnvironment.getApplication();
        // no job or wipe an earlier test left behind
        clearJobs();
        com.meizu.mznfcpay.CardStateController.setWiping(false);
        com.meizu.mznfcpay.CardStateController.setEntranceWiping(false);
        // no event remembered from an earlier test's clock (each test's clock starts over, so that
        // one would count as "too fast" and this test's consume event would be dropped)
        ReflectionHelpers.setStaticField(com.meizu.mznfcpay.util.FastClickUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(com.meizu.mznfcpay.widget.listener.ClickDebouncer.class, "lastClickTime", 0L);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The IMEI can be read because READ_PHONE_STATE was granted just before.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The framework default adapter and NfcHelper's adapter are enabled separately, since the
        // code can reach either one.
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(true);
        // as in SEManagerTest: a singleton left by an earlier test may hold a dropped connection
        SEManager manager = SEManager.getInstance(app, null);
        // The main looper is idled so that anything SEManager posted there runs before the reader
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The manager is rebuilt when the singleton belongs to another Application or has no
        // reader.
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            manager.cleanData();
            SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (signedIn) {
            Account account = new Account("flyme-user", "com.meizu.account");
            shadowOf(AccountManager.get(app)).addAccount(account);
            AccountManager.get(app).setAuthToken(account, "basic", "token-1");
        }
        return app;
    }

    /**
     * This map is shared by all tests and emptied by backend(). It is a concurrent map because
     * endpoints write to it from the backend's threads while the test reads it.
     */
    private static final java.util.Map<String, BackendStandIn.Call> LAST = new java.util.concurrent.ConcurrentHashMap<>();

    /** The last request an endpoint of backend() answered, or null. */
    public static BackendStandIn.Call last(String path) {
        return LAST.get(path);
    }

    /** Answers path with endpoint and keeps the request for last(). */
    public static void answer(BackendStandIn backend, String path, BackendStandIn.Endpoint endpoint) {
        // The request is recorded before the reply is built, so last() shows it even when the
        // endpoint throws.
        backend.answer(path, call -> {
            LAST.put(path, call);
            return endpoint.reply(call);
        });
    }

    /**
     * savedModel holds the model from before the switch was turned on. Turning it off without an
     * earlier "on" leaves the model alone.
     */
    private static String savedModel;

    /**
     * A model of the maker whose NFC has the card-emulation switch: the wallet service runs card
     * commands (such as setting the default card) only there (as bankcard.WalletConnection does).
     */
    public static void cardEmulationPhone(boolean on) {
        if (on) {
            savedModel = AppConfig.model;
            AppConfig.model = "PRO 5";
        } else if (savedModel != null) {
            AppConfig.model = savedModel;
        }
        // The flag follows on as given, in both directions.
        ReflectionHelpers.setField(NfcModeManager.getInstance(), "cardEmulationSupported", on);
    }

    /**
     * Lets the NFC and SE singletons go, as DefaultCardRulesTest does, for the tests after this one;
     * a test that needs a phone with no card and no NFC calls it first, whatever ran before it.
     */
    public static void leave(Application app) {
        // no cards left behind: a card list with a copied card in it changes the next test's flow
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // Stored pay accounts go too, not only cards.
        app.getContentResolver().delete(Provider.payAccountUri, null, null);
        // These are the applets that encrypted issuing installs.
        SecureElement.getDefault().deleteApplet(CardAids.SNB_TAI_AMSD);
        SecureElement.getDefault().deleteApplet(CardAids.SNB_ENCRYPTED_MIFARE_LOAD_FILE_AID);
        // nor the door card that backend() hands out, whichever test issued it
        SecureElement.getDefault().deleteApplet("F0000000E1" + "000001");
        // A phone without NFC may have no adapter here.
        NfcAdapter adapter = NfcHelper.getNfcAdapter(app);
        if (adapter != null) {
            shadowOf(adapter).setEnabled(false);
        }
        Object helper = ReflectionHelpers.getStaticField(NfcHelper.class, "INSTANCE");
        ((IBinder.DeathRecipient) ReflectionHelpers.getField(helper, "mDeathRecipient")).binderDied();
        // Passing null does not build a manager here; a null result means none exists.
        SEManager manager = SEManager.getInstance(null, null);
        if (manager != null) {
            manager.cleanData();
        }
        SEManagerService service = SEManagerService.getInstance(null, null);
        if (service != null) {
            service.destroy();
        }
        // forgetNfc() runs after the helper has let go, so the next phone's adapter is looked up
        // fresh.
        forgetNfc();
        // no job left queued (a wipe waiting for the network would run in a later test), and
        // no wipe left marked as running
        clearJobs();
        com.meizu.mznfcpay.CardStateController.setWiping(false);
        com.meizu.mznfcpay.CardStateController.setEntranceWiping(false);
        // the SE stack check is cached for the process: the next phone is asked again
        ReflectionHelpers.setField(com.meizu.mznfcpay.cardlist.se.SeEnvironmentChecker.getInstance(), "seSupported", null);
    }

    /** Drops the jobs the app's job queue still holds; that queue refuses the main thread. */
    private static void clearJobs() {
        // The field is read by reflection, so no job manager is created just to be cleared. Null
        // means there is nothing to drop.
        Object jobs = ReflectionHelpers.getStaticField(com.meizu.mznfcpay.job.JobManager.class, "instance");
        if (jobs == null) {
            return;
        }
        Object queue = ReflectionHelpers.getField(jobs, "jobQueue");
        // The clear runs on its own thread because the queue refuses the main thread. The join
        // waits at most 5 seconds and does not check that the clear finished.
        Thread clear = new Thread(() -> ((com.birbit.android.jobqueue.JobManager) queue).clear());
        clear.start();
        try {
            clear.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The framework's NfcAdapter keeps, process-wide, whether the phone has NFC once it has asked;
     * a later test's phone without NFC would get this phone's adapter (and its reader-mode calls
     * would fail). Makes it ask again.
     */
    public static void forgetNfc() {
        ReflectionHelpers.setStaticField(NfcAdapter.class, "sIsInitialized", false);
        ReflectionHelpers.setStaticField(NfcAdapter.class, "sNfcAdapters", new java.util.HashMap<>());
        ReflectionHelpers.setStaticField(NfcAdapter.class, "sNullContextNfcAdapter", null);
    }

    /** Backend with the door-card endpoints and a TSM that works on the SE stand-in. */
    public static BackendStandIn backend() throws Exception {
        // Emptying the map means last() never returns a request made in an earlier test.
        LAST.clear();
        BackendStandIn backend = new BackendStandIn();
        // The prepare-open reply uses appCode "app-" plus the userID, so userID 7 gives "app-7".
        // The instance is fixed to the one leave() deletes. cardUID echoes the request's value, or
        // 0A0B0C0D when none is sent.
        answer(backend, PREOPEN, call -> "{\"code\":200,\"message\":\"\",\"value\":{\"appCode\":\"app-"
                + call.form.get("userID") + "\",\"instanceID\":\"F0000000E1" + "000001\",\"cardUID\":\""
                + (call.form.containsKey("cardUID") ? call.form.get("cardUID") : "0A0B0C0D") + "\"}}");
        answer(backend, UPLOAD_INFO, call -> "{\"code\":200,\"message\":\"\",\"value\":\""
                + call.form.get("instanceID") + "\"}");
        answer(backend, ISSUED_OK, call -> "{\"code\":200,\"message\":\"\",\"value\":\""
                + call.form.get("appCode") + "\"}");
        // Both TSM paths share this one handler.
        BackendStandIn.Endpoint tsm = call -> tsm(call.body);
        answer(backend, TSM_OTA, tsm);
        answer(backend, TSM_SCRIPT, tsm);
        return backend;
    }

    /** The TSM's work for one JSON request. */
    private static String tsm(String body) {
        try {
            JSONObject req = new JSONObject(body);
            // A request carrying command_results gets EOF as its next step, so each script has
            // exactly one step.
            if (req.has("command_results")) {
                // the phone's answers to the script's step: the script ends
                return "{\"resp_code\":\"0\",\"resp_data\":{\"next_step\":\"EOF\"}}";
            }
            // The operation is lower-cased, so "createMifare" and "createmifare" match alike.
            String op = req.optString("operation").toLowerCase();
            String aid = req.optString("instance_id");
            SecureElement se = SecureElement.getDefault();
            if (op.equals("getstatusbyaid")) {
                // the phone selects the load file named in extra_info on its SE (last_cmd: its answer)
                String loadFile = new JSONObject(req.optString("extra_info", "{}")).optString("loadFileAid");
                // %02X is the load file AID's byte count. An 8-hex-character AID gives 04, and an
                // empty one gives 00 with nothing after it.
                return String.format("{\"resp_code\":\"0\",\"resp_data\":{\"next_step\":\"STATUS\","
                        + "\"commands\":[{\"command\":\"00A40400%02X%s\"}]}}", loadFile.length() / 2, loadFile);
            }
            // With an empty instance_id the SE is left unchanged, yet the answer is still
            // result_code 0.
            if ((op.startsWith("create") || op.startsWith("load")) && !aid.isEmpty()) {
                se.installApplet(aid);
            } else if (op.startsWith("delete") && !aid.isEmpty()) {
                se.deleteApplet(aid);
            }
            return "{\"result_code\":\"0\",\"result_msg\":\"" + op + " done\"}";
        } catch (Exception e) {
            return "{\"result_code\":\"-2\",\"result_msg\":\"bad request\"}";
        }
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier done) {
        // The deadline is 20 seconds of wall time, after which the test fails with "nothing came".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // The main looper is idled on every pass, so callbacks posted there can make the
            // condition true.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("nothing came");
            }
            try {
                // The 20 ms sleep gives background threads time to move between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the last step posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
