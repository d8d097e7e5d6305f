package com.meizu.flyme.policy.sdk

import r0.a_2

internal class SavePolicyStringValueWriter(private val value: String?) {

    suspend fun a_2.write() {
        // A null value goes to policyKey as an empty string.
        i(PolicyDataStore.policyKey, value ?: "")
    }
}
