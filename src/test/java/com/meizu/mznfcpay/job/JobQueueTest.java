package com.meizu.mznfcpay.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;


import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Jobs queued through the app's job manager run on its queue and report through their callback. */
@RunWith(RobolectricTestRunner.class)
public class JobQueueTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting READ_PHONE_STATE and setting a fixed IMEI lets the jobs read an IMEI.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        backend = new BackendStandIn();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Runs the main looper until the callback has answered (the job delivers on the UI thread). */
    static <T> T await(AtomicReference<Object> answer) {
        // Gives up after 15 seconds. Each round idles the looper, then sleeps 20 ms so the job
        // thread can progress.
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("job did not report");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Maps the NONE sentinel back to null, so a job that reported null returns null here.
        @SuppressWarnings("unchecked") T t = (T) (answer.get() == NONE ? null : answer.get());
        return t;
    }

    /**
     * Stands for a null answer. An empty AtomicReference means no answer yet, so into() stores
     * this object in its place and await() turns it back into null.
     */
    static final Object NONE = new Object();

    static <T> JobCallback<T> into(AtomicReference<Object> answer) {
        return t -> answer.set(t == null ? NONE : t);
    }

    @Test
    public void queuedJobRunsAndReportsThroughItsCallback() {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The Boolean answer of LockScreenSettingJob arrives through the callback built by into().
        JobManager.getInstance().addJob(new LockScreenSettingJob(into(answer)));
        Boolean shown = await(answer);
        assertTrue(shown);
        assertEquals("/public/setting/server_config.do", backend.lastCall.path);
    }

    @Test
    public void jobWithoutTagsInItsParamsCarriesItsOwnTag() {
        // Settings and the sync service cancel these by tag; their params name no tag of their own.
        assertTrue(new LockScreenSettingJob(null).getTags().contains("LockScreenSettingJob"));
    }

    @Test
    public void jobCancelledByUserNeitherCallsServerNorReports() throws Exception {
        AtomicReference<Object> cancelled = new AtomicReference<>();
        LockScreenSettingJob job = new LockScreenSettingJob(into(cancelled));
        // The job is cancelled before it is queued.
        job.cancel();
        JobManager.getInstance().addJob(job);
        // a job queued after it on the same group runs once the cancelled one is done
        AtomicReference<Object> after = new AtomicReference<>();
        JobManager.getInstance().addJob(new LockScreenSettingJob(into(after)));
        Boolean shown = await(after);
        assertTrue(shown);
        // One more idle, so a late report from the cancelled job would already be in place when it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cancelled.get());
        // Exactly one request reached the server, and it came from the second job.
        assertEquals(1, backend.calls.get());
    }

    private static void insertCard(ContentResolver resolver, String refId, int status, int activateStatus) {
        ContentValues values = new ContentValues();
        // Appends the reference id's length to the AID; for example, "opening" adds 7.
        values.put("card_aid", "A00000033301010" + refId.length());
        values.put("virtual_card_ref_id", refId);
        values.put("card_status", status);
        values.put("card_activate_status", activateStatus);
        resolver.insert(Provider.cardUri, values);
    }

    private static int[] statusOf(ContentResolver resolver, String refId) {
        try (Cursor c = resolver.query(Uri.withAppendedPath(Provider.virtualCardUri, refId),
                new String[]{"card_status", "card_activate_status"}, null, null, null)) {
            // A missing row leaves the cursor empty and getInt then throws, so the row must have
            // been inserted earlier.
            c.moveToFirst();
            return new int[]{c.getInt(0), c.getInt(1)};
        }
    }

    @Test
    public void jobWithoutCallbackSettlesCardsLeftHalfway() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Three rows given as (status, activate status) pairs: (2,0) and (5,3) are left halfway,
        // and (7,2) is settled.
        insertCard(resolver, "opening", 2, 0);
        insertCard(resolver, "activating", 5, 3);
        insertCard(resolver, "settled", 7, 2);
        JobManager.getInstance().addJob(new ResetCardStatusJob());
        // The job has no callback, so the test polls the provider for up to 15 seconds until both
        // rows have left their starting status.
        long end = System.currentTimeMillis() + 15000;
        // the job updates the rows one by one: wait until the last of the two has moved
        while (statusOf(resolver, "opening")[0] == 2 || statusOf(resolver, "activating")[0] == 5) {
            if (System.currentTimeMillis() > end) {
                fail("job did not run");
            }
            Thread.sleep(20);
        }
        // Traced: (2,0) becomes (3,0), (5,3) becomes (6,2), and (7,2) stays as it was.
        assertArrayEquals(new int[]{3, 0}, statusOf(resolver, "opening"));
        assertArrayEquals(new int[]{6, 2}, statusOf(resolver, "activating"));
        assertArrayEquals(new int[]{7, 2}, statusOf(resolver, "settled"));
    }

    @Test
    public void secureElementJobIsRefused() {
        try {
            // MemoryQueryJob is an SE job, so addJob must throw IllegalArgumentException with a
            // message that names SEJobManager.
            JobManager.getInstance().addJob(new MemoryQueryJob(t -> { }));
            fail("an SE job must go to the SE job manager");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("SEJobManager"));
        }
    }

    @Test
    public void failedJobIsNotRunAgain() {
        LockScreenSettingJob job = new LockScreenSettingJob(null);
        // Asked with a RuntimeException and the counts 1 and 20, the job answers that it should
        // not retry.
        assertFalse(job.shouldReRunOnThrowable(new RuntimeException("boom"), 1, 20).shouldRetry());
    }
}
