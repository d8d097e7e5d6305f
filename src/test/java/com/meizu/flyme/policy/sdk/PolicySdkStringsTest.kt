/*
 * Checks two helpers of PolicySdkStringUtils. The withdraw-consent account text must carry
 * clickable spans over exactly the policy-title and account-center strings. The delete-info list
 * built from service config beans keeps only the phone entry, with an empty value for each
 * &-separated key and the app's package name as provider.
 */
package com.meizu.flyme.policy.sdk

import android.text.Spanned
import android.text.style.ClickableSpan
import com.meizu.flyme.policy.sdk.bean.PolicyServiceConfigBean
import com.meizu.flyme.policy.sdk.util.PolicySdkStringUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The privacy-policy SDK's texts of withdrawing consent (the policy and the account center are links)
 * and the deletion requests it builds from the server's service config (only data kept on the phone).
 */
@RunWith(RobolectricTestRunner::class)
class PolicySdkStringsTest {
    /**
     * A getter rather than a stored value, so each use reads the application of the test being
     * run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun withdrawTextsLinkThePolicyAndOnlyPhoneDataIsDeleted() {
        val text = PolicySdkStringUtils.withdrawMessageAccount(app) as Spanned
        val title = app.getString(R.string.policy_sdk_account_pp_title)
        val center = app.getString(R.string.policy_sdk_account_center)
        assertTrue(text.toString().contains(title) && text.toString().contains(center))
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // Comparing the set of span texts checks which strings are links, whatever order the spans
        // come back in.
        assertEquals(setOf(title, center), links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }.toSet())

        val list = PolicySdkStringUtils.getDeleteInfoListFromServiceConfig(app, listOf(
            PolicyServiceConfigBean(11, "phone", "imei&aaid"),
            PolicyServiceConfigBean(12, "account", "uid")
        ))
        assertEquals(1, list.size)
        assertEquals("11", list[0].serviceId)
        // The keys imei&aaid come out as a JSON object with empty values, and the expected string
        // fixes the key order as aaid then imei.
        assertEquals("{\"aaid\":\"\",\"imei\":\"\"}", list[0].dataMap)
        assertEquals(app.packageName, JSONObject(JSONObject(list[0].keyInfo).getString("ext")).getString("provider"))
    }
}
