package com.meizu.flyme.policy.sdk

import android.app.Application
import com.google.gson.Gson
import com.meizu.flyme.policy.sdk.bean.PolicyRecordRequest
import com.meizu.flyme.policy.sdk.util.ReadClipboardUtils
import com.meizu.mznfcpay.network.BackendStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The privacy-policy SDK's store: syncing the local policy files (their md5 kept per category) and
 * sending again an operate record the server never took.
 */
@RunWith(RobolectricTestRunner::class)
class PolicySdkStoreTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
    }

    private suspend fun retry() {
        // The scope shares the caller's context and job, so coroutines launched in it are children
        // that the caller's runBlocking waits for.
        with(RetryUploadRecord(app, PolicyManager)) { CoroutineScope(kotlin.coroutines.coroutineContext).run() }
    }

    /** Waits until the upload's callback has settled the stored record (it runs on its own coroutine). */
    private fun awaitOperate(expected: Boolean): Boolean = runBlocking {
        val end = System.currentTimeMillis() + 5000
        // Polls until the stored flag equals expected or 5 s pass, then returns the last value
        // read, so a timeout shows up as the wrong value.
        while (PolicyManager.getPolicyOperate(app) != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        PolicyManager.getPolicyOperate(app)
    }

    @Test
    fun localPolicyFilesAreSyncedAndTheirMd5Kept() = runBlocking {
        val pp = File(app.filesDir, "pp.html").apply { writeText("privacy policy v1") }
        // "ua" points at a file that does not exist, to cover an unreadable file.
        val files = hashMapOf("pp" to pp.absolutePath, "ua" to File(app.filesDir, "missing.html").absolutePath)

        with(SyncLocalFilesAction(files, app)) { CoroutineScope(kotlin.coroutines.coroutineContext).run() }

        assertTrue(PolicyManager.syncLocalFileFinished)
        // md5("privacy policy v1"), kept under "local_pp"; an unreadable file keeps nothing
        assertEquals(java.security.MessageDigest.getInstance("MD5").digest("privacy policy v1".toByteArray())
            .joinToString("") { "%02x".format(it) }, policyLocalStringReader(app, "pp"))
        assertEquals("", policyLocalStringReader(app, "ua"))

        // a null md5 leaves the kept one
        with(SaveLocalCategoryMd5("pp", null, app)) { CoroutineScope(kotlin.coroutines.coroutineContext).run() }
        // 32 hex characters is the length of an md5, so the kept value survived the null.
        assertEquals(32, policyLocalStringReader(app, "pp").length)
        // nothing stored yet: the clipboard permission reads as not agreed
        assertEquals(ReadClipboardUtils.READ_CLIPBOARD_PERMISSION_DISAGREE,
            with(PolicyReadStatus(app)) { CoroutineScope(kotlin.coroutines.coroutineContext).readStatus() })
    }

    @Test
    fun recordTheServerNeverTookIsSentAgainUntilTaken() {
        BackendStandIn().use { server ->
            val record = PolicyRecordRequest("pp", "3", "agree", 1700000000000L)
            // false marks the record as not yet taken by the server.
            runBlocking { PolicyManager.savePolicyOperate(app, false, Gson().toJson(record)) }

            // the server refuses it: it stays to be sent again
            server.answer("/policy/record/upload") { "{\"code\":1,\"message\":\"busy\"}" }
            runBlocking { retry() }
            val end = System.currentTimeMillis() + 5000
            // Waits for the refused upload, then 200 ms more so its callback has settled before
            // the flag is read.
            while (server.calls.get() < 1 && System.currentTimeMillis() < end) {
                Thread.sleep(20)
            }
            Thread.sleep(200)
            assertFalse(awaitOperate(false))
            // One run of retry sends the record once.
            assertEquals(1, server.calls.get())

            // the server takes it: the record is marked sent and nothing is left to send
            server.answer("/policy/record/upload") { call ->
                if (JSONObject(call.body).getString("category") == "pp") "{\"code\":0}" else "{\"code\":2}"
            }
            runBlocking { retry() }
            assertTrue(awaitOperate(true))
            // Once taken, the stored record JSON is cleared to "".
            assertEquals("", runBlocking { PolicyManager.getPolicyOperateJson(app) })
            runBlocking { retry() }
            // The third retry finds nothing to send, so the count stays at 2.
            assertEquals(2, server.calls.get())
        }
    }
}
