/*
 * Runs LockAllCardsJob and ResourceURLsLoadJob against a card table that is emptied around each
 * test, with a BackendStandIn opened per test. The lock tests queue jobs on the shared JobManager
 * and wait for CardDatabase's lock flag to reach the expected value, or call onRun directly where
 * nothing should change. The resource URL tests collect the job's Result through JobQueueTest's
 * helpers. The global lock flag is set to true before and after every test so each one starts from
 * the same value.
 */
package com.meizu.mznfcpay.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The card-lock job (one lock for all secure cards, flipped by whether a security guard protects
 * them) and the resource-URL load job (the server's public list, handed to the caller).
 */
@RunWith(RobolectricTestRunner.class)
public class CardPieceJobsTest {

    private ContentResolver resolver;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(Provider.cardUri, null, null);
        // The lock flag is global, so it is put to a known value here and again in tearDown.
        CardDatabase.updateSecurityLock(true);
        backend = new BackendStandIn();
    }

    @After
    public void tearDown() {
        backend.close();
        resolver.delete(Provider.cardUri, null, null);
        CardDatabase.updateSecurityLock(true);
    }

    private void insertCard(String aid, int cardType) {
        ContentValues values = new ContentValues();
        values.put("card_aid", aid);
        values.put("card_name", "card " + cardType);
        values.put("card_type", cardType);
        resolver.insert(Provider.cardUri, values);
    }

    /**
     * Queued jobs run on the JobManager's own threads, so the flag is waited for instead of
     * asserted once.
     */
    private static void waitFor(boolean locked) {
        EntranceStandIns.await(() -> CardDatabase.isSecurityLocked() == locked);
    }

    @Test
    public void lockJobLocksSecureCardsWithoutAGuardAndUnlocksThemWithOne() throws Exception {
        insertCard("A0000003330101010000000000000001", 0);
        // The flag passed in says whether a guard protects the cards: false turns the lock on, and
        // true below turns it off.
        JobManager.getInstance().addJob(new LockAllCardsJob(false));
        waitFor(true);
        // The stored card's own flag is checked as well as the global one, so the lock must reach
        // the row too.
        assertTrue(CardDatabase.getCardsByTypes(0).get(0).isSecurityLock());

        JobManager.getInstance().addJob(new LockAllCardsJob(true));
        waitFor(false);
        assertFalse(CardDatabase.getCardsByTypes(0).get(0).isSecurityLock());
    }

    @Test
    public void lockJobLeavesTheLockWhenNoSecureCardNeedsIt() throws Throwable {
        // a transit card is not secure: the lock stays as it was
        insertCard("A00000063201010510009156000014A1", 1);
        // onRun is called on the test thread, so its effect can be asserted straight after without
        // waiting.
        new LockAllCardsJob(false).onRun();
        assertFalse(CardDatabase.isSecurityLocked());

        // cancelled by the user before it runs: nothing changes even with a secure card
        insertCard("A0000003330101010000000000000001", 0);
        LockAllCardsJob cancelled = new LockAllCardsJob(false);
        // cancel() before onRun stands for the user cancelling, and the run then leaves the flag
        // as it is.
        cancelled.cancel();
        cancelled.onRun();
        assertFalse(CardDatabase.isSecurityLocked());
    }

    @Test
    public void resourceUrlsJobHandsTheServersListToTheCaller() {
        backend.answer("/public/setting/getResourceUrls.do", call ->
                "{\"code\":200,\"message\":\"\",\"value\":{\"help\":\"http://127.0.0.1/help/" + call.method + "\"}}");
        AtomicReference<Object> answer = new AtomicReference<>();
        // The job's report lands in answer through JobQueueTest.into and is read back as a Result
        // by JobQueueTest.await.
        JobManager.getInstance().addJob(new ResourceURLsLoadJob(JobQueueTest.into(answer)));
        Result result = JobQueueTest.await(answer);
        assertTrue(result.isSuccess());
        Map<String, String> urls = result.getData();
        assertEquals("http://127.0.0.1/help/GET", urls.get("help"));
    }

    @Test
    public void resourceUrlsJobReportsTheServersRefusal() {
        backend.answer("/public/setting/getResourceUrls.do", call ->
                "{\"code\":500,\"message\":\"busy\",\"value\":null}");
        AtomicReference<Object> answer = new AtomicReference<>();
        JobManager.getInstance().addJob(new ResourceURLsLoadJob(JobQueueTest.into(answer)));
        Result result = JobQueueTest.await(answer);
        assertFalse(result.isSuccess());
        assertEquals("busy", result.getMessage());
    }
}
