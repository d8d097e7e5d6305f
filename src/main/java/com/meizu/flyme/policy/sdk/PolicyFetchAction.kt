/*
 * Sends one policy GET request through a PolicyApiService built on PolicySdkRetrofitHelper's
 * service, and returns whatever getPolicyUsingGET returns.
 */
package com.meizu.flyme.policy.sdk

import com.meizu.flyme.policy.sdk.api.PolicyApiService
import com.meizu.flyme.policy.sdk.net.PolicySdkRetrofitHelper

/**
 * Brand, model and OS version are read from PolicyManager and passed between ext and version in
 * the request's argument order.
 */
private suspend inline fun policyFetchAction(
    category: String,
    strategy: String,
    action: String,
    versionCode: Long,
    pkgName: String,
    ext: Long,
    version: String,
    expectedVersion: String?
) = PolicyApiService(PolicySdkRetrofitHelper.getApiService())
    .getPolicyUsingGET(
        category,
        strategy,
        action,
        versionCode,
        pkgName,
        ext,
        PolicyManager.brand,
        PolicyManager.model,
        PolicyManager.osVersion,
        version,
        expectedVersion
    )
