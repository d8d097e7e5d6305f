package com.meizu.flyme.policy.sdk

import r0.a_2
import r0.d_2

internal class SavePolicyStringWriter(private val key: d_2.a_2<String>, private val value: String?) {

    suspend fun a_2.write() {
        // A null value is passed as an empty string instead.
        i(key, value ?: "")
    }
}
