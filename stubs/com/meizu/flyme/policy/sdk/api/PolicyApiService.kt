/*
 * Stand-in for the privacy-policy SDK's com.meizu.flyme.policy.sdk.api.PolicyApiService (the maker's SDK,
 * a Retrofit interface): the policy server's calls, each on the IO dispatcher, the answer read as a
 * PolicySdkResultBean.
 */
package com.meizu.flyme.policy.sdk.api

import com.google.gson.Gson
import com.meizu.flyme.policy.sdk.bean.PolicyRecordRequest
import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean
import com.meizu.flyme.policy.sdk.net.PolicySdkRetrofitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PolicyApiService(private val client: PolicySdkRetrofitHelper.Client) {

    /** GET /policy/getPolicy: the newest policy of a category for this app and device. */
    suspend fun getPolicyUsingGET(
        category: String,
        strategy: String,
        action: String,
        versionCode: Long,
        pkgName: String,
        ext: Long,
        brand: String,
        model: String,
        osVersion: String,
        version: String,
        expectedVersion: String?
    ): PolicySdkResultBean = withContext(Dispatchers.IO) {
        val body = client.get(
            "/policy/getPolicy", linkedMapOf(
                "category" to category, "strategy" to strategy, "action" to action,
                "versionCode" to versionCode, "pkgName" to pkgName, "ext" to ext, "brand" to brand,
                "model" to model, "osVersion" to osVersion, "version" to version,
                "expectedVersion" to expectedVersion
            )
        )
        Gson().fromJson(body, PolicySdkResultBean::class.java)
    }

    /** POST /policy/record/upload: one operate record, signed in with the app's id and secret. */
    suspend fun uploadRecordUsingPOST(
        appId: String,
        appSecret: String,
        appVersionName: String,
        request: PolicyRecordRequest
    ): PolicySdkResultBean = withContext(Dispatchers.IO) {
        val body = client.post(
            "/policy/record/upload", Gson().toJson(request),
            mapOf("appId" to appId, "appSecret" to appSecret, "appVersion" to appVersionName)
        )
        Gson().fromJson(body, PolicySdkResultBean::class.java)
    }
}
