/*
 * Stand-in for the privacy-policy SDK's entry com.meizu.flyme.policy.sdk.PolicySdk (the maker's SDK, not
 * served by any registry): the SDK's policy screens are not here, so a policy opens as its web page in
 * the browser.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import android.net.Uri
import com.meizu.flyme.policy.sdk.util.PolicySdkToolsUtils

object PolicySdk {
    const val POLICY_PAGE_URL = "https://service.policy.example/policy.html"

    /** Opens the policy of the given type ("pp": the privacy policy), with its title when showTitle. */
    @JvmStatic
    fun openPolicyByMethod(context: Context, showTitle: Boolean, title: String, type: String) {
        val builder = Uri.parse(POLICY_PAGE_URL).buildUpon().appendQueryParameter("type", type)
        if (showTitle) {
            builder.appendQueryParameter("title", title)
        }
        val url = builder.build().toString()
        PolicySdkToolsUtils.startBrowser(context, url)
    }
}
