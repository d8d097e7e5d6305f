/*
 * Runs CardSyncJob through JobManager against BackendStandIn and checks what the job leaves
 * behind: card rows in the content provider, the card type in AppPrefs, and no patch file after a
 * broken download. setUp gives the job a phone identity (READ_PHONE_STATE and an IMEI), empties
 * the card table, installs a signing certificate on the package info, and registers default
 * answers for the list endpoints. A test may register another answer for a path before it calls
 * runSync. runSync adds one job and spins the main looper in real time until one of the three
 * callbacks records an outcome.
 */
package com.meizu.mznfcpay.homepage.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The card sync job fetches the card lists with signed requests and stores the opened bank cards. */
@RunWith(RobolectricTestRunner.class)
public class CardSyncJobTest {

    private BackendStandIn backend;
    /**
     * Filled by the opened-list answer so the test can later read the signed form of the exact
     * request the job sent.
     */
    private final AtomicReference<BackendStandIn.Call> openedListCall = new AtomicReference<>();
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE is granted first so that the job is allowed to read the IMEI set here.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        resolver = app.getContentResolver();
        // Starts from an empty card table so the query in the storing test sees only this sync's
        // rows.
        resolver.delete(Provider.cardUri, null, null);
        // the app as installed on a phone: signed, so its requests carry the signing certificate's digest
        try (InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
            // Replaces the package's signatures with the certificate from the test resources; if
            // the resource is absent, getResourceAsStream returns null and readAllBytes throws
            // NullPointerException.
            info.signatures = new Signature[]{new Signature(cert.readAllBytes())};
        }
        backend = new BackendStandIn();
        // The app-list answer echoes the request's sp_id and lists no cards.
        backend.answer("/bank/getAppList.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{\"sp_id\":\""
                + call.form.get("sp_id") + "\",\"card_list\":[]}}");
        // The deeplink endpoint answers success with an empty value.
        backend.answer("/oauth/alipay/transportDeeplink.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{}}");
        // one opened card, its reference id made from the request's nonce; status 14: active, tokenised, unlocked
        backend.answer("/bank/getOpenedAppList.do", call -> {
            openedListCall.set(call);
            return "{\"code\":200,\"message\":\"\",\"value\":{\"sp_id\":\""
                + call.form.get("sp_id") + "\",\"cardList\":[{\"aid\":\"A000000333010101\",\"virtualCardRefId\":\"vc-"
                + call.form.get("nonce") + "\",\"status\":\"14\",\"displayName\":\"Debit 1234\",\"lastDigits\":\"1234\","
                + "\"cardType\":\"DEBIT\",\"applyTime\":\"1700000000000\"}]}}";
        });
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void anOpenedCreditCardIsRecordedAsCredit() throws Exception {
        // Registered after setUp's answer for the same path; the credit assertion depends on the
        // job receiving this reply instead.
        backend.answer("/bank/getOpenedAppList.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{\"sp_id\":\""
                + call.form.get("sp_id") + "\",\"cardList\":[{\"aid\":\"A000000333010102\",\"virtualCardRefId\":\"vc-credit\","
                + "\"status\":\"14\",\"displayName\":\"Credit 5678\",\"lastDigits\":\"5678\","
                + "\"cardType\":\"CREDIT\",\"applyTime\":\"1700000000000\"}]}}");
        runSync();
        // 1 debit, 2 credit, as the add-card screens and the payment SDK read it
        assertEquals(2, AppPrefs.getBankCardType(RuntimeEnvironment.getApplication(), "vc-credit"));
    }

    @Test
    public void aPatchFileWhoseDownloadBreaksOffIsNotStored() throws Exception {
        // the patch file's server sends a first part, then the connection ends
        try (ServerSocket files = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Each connection is read once, then given headers that declare chunked encoding and a
            // single 4-byte chunk, and is closed without the terminating zero-length chunk, so the
            // body ends early.
            new Thread(() -> {
                // The loop ends after try-with-resources closes the server socket: accept then
                // throws, the catch swallows it, and isClosed stops the loop.
                while (!files.isClosed()) {
                    try (Socket s = files.accept()) {
                        s.getInputStream().read(new byte[8192]);
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nPK\3\4\r\n"
                                .getBytes(StandardCharsets.ISO_8859_1));
                    } catch (Exception e) {
                        // closed at the end of the test
                    }
                }
            }).start();
            // patchInfo points apdu_file at the local server with version 7, which is what makes
            // the job attempt the download.
            backend.answer("/bank/getAppList.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{\"sp_id\":\"0\","
                    + "\"card_list\":[],\"patchInfo\":{\"apdu_file\":\"http://127.0.0.1:" + files.getLocalPort()
                    + "/apdu.jar\",\"apdu_v\":7}}}");
            // A failed patch download does not stop the sync from reporting finished.
            assertEquals("finished", runSync());
        }
        // The broken download must not leave bca_dex.jar in the app's files directory.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "bca_dex.jar").exists());
    }

    /** Runs one card sync job and waits for its outcome: finished, login or cancelled. */
    private static String runSync() throws InterruptedException {
        // Set by whichever callback fires; null means the job has not reported yet.
        AtomicReference<String> outcome = new AtomicReference<>();
        JobManager.getInstance().addJob(new CardSyncJob(RuntimeEnvironment.getApplication(), "sync",
                new CardSyncJob.SyncCallback() {
                    @Override
                    public void onSyncFinished() {
                        outcome.set("finished");
                    }

                    @Override
                    public void onLoginRequired(Intent loginIntent) {
                        outcome.set("login");
                    }

                    @Override
                    public void onSyncCancelled() {
                        outcome.set("cancelled");
                    }
                }));
        // Up to 20 s of real time, idling the main looper every round in case the job posts its
        // callback there.
        long end = System.currentTimeMillis() + 20000;
        while (outcome.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("sync did not finish");
            }
            Thread.sleep(20);
        }
        return outcome.get();
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 text. Signum 1 makes BigInteger read the digest as
     * unsigned, and %064x restores leading zeros: a digest starting 0x0a gives a string starting
     * 0a.
     */
    private static String sha256Hex(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, d));
    }

    @Test
    public void syncStoresOpenedBankCardFromSignedRequests() throws Exception {
        assertEquals("finished", runSync());

        BackendStandIn.Call call = openedListCall.get();
        Map<String, String> f = call.form;
        // the request carries the signature of its own fields
        assertEquals(sha256Hex(f.get("model") + f.get("pkg") + f.get("SHA1") + f.get("nonce") + f.get("cplc")),
                f.get("sign"));

        // Looks up the row by the reference id that the answer built from the nonce, vc- plus the
        // nonce, so only the row from this signed request matches.
        try (Cursor c = resolver.query(Provider.cardUri,
                new String[]{"card_aid", "card_status", "card_activate_status", "card_number"},
                "virtual_card_ref_id=?", new String[]{"vc-" + f.get("nonce")}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("A000000333010101", c.getString(0));
            // Status 14 from the server is stored as card_status 1 and card_activate_status 2;
            // card_number keeps the last digits, 1234.
            assertEquals(1, c.getInt(1));
            assertEquals(2, c.getInt(2));
            assertEquals("1234", c.getString(3));
        }
    }
}
